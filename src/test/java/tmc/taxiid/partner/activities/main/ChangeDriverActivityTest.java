package tmc.taxiid.partner.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;
import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.activities.nieuwerit.KiesTaxiFragment_;
import tmc.taxiid.partner.data.DataListener;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.data.Taxi;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.services.RestService_;

/** Handing an accepted ride to a colleague, from the ride menu of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ChangeDriverActivityTest {

    /** Anna de Vries (driver 1) and her colleague Bram Jansen (driver 2, car 2) in the seed. */
    private static final String TOKEN = "anna-7f3a9c";
    private static final String BRAM = "bram-2d8e41";

    private BackendServer server;
    private MainActivity_ main;

    @Before
    public void startBackend() throws IOException {
        server = AppHarness.startBackend(TOKEN);
        AppHarness.startAppService();
        main = AppHarness.startApp();
    }

    @After
    public void stopBackend() {
        AppHarness.stopBackend(server);
    }

    @Test
    public void rideMenuChangeDriverOffersTheRideToTheChosenTaxi() {
        long ritId = RestService.parseResponse(HttpRequest.post("operatorCreateRit", null,
                "driver_id", "1", "dep_city", "Amsterdam", "dep_adress", "Damrak 1").second).path("rit_id").asLong();
        RestService.parseResponse(HttpRequest.post("acceptRit", TOKEN, "rit_id", Long.toString(ritId)).second);
        final boolean[] stored = new boolean[1];
        DataService_.getInstance_(RuntimeEnvironment.getApplication()).fetchRitSimple(new DataListener() {
            @Override
            public void onDataUpdateSuccess(Class<?> dataClassUpdated) {
                stored[0] = true;
            }

            @Override
            public void onDataUpdateFailure(Class<?> dataClassUpdated, HttpResponse response, RestResult restResult, RestService.RestFailure failure) {
            }
        }, ritId, this);
        AppHarness.idleUntil(() -> stored[0]);

        RitMenuHelper.performRitMenuAction(main, DataService_.getInstance_(main), "action_options_change_driver", ritId, null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangeDriverActivity_.class.getName(), next.getComponent().getClassName());

        ChangeDriverActivity_ change = Robolectric.buildActivity(ChangeDriverActivity_.class, next).setup().get();
        assertTrue(change.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof KiesTaxiFragment_);
        Taxi bram = new Taxi();
        bram.driver_id = 2;
        bram.company_id = 1;
        bram.car_id = 2;
        change.taxiSelected(bram);
        AppHarness.idleUntil(change::isFinishing);

        final PartnerPollRestResult[] poll = new PartnerPollRestResult[1];
        RestService_.getInstance_(main).getPartnerPoll(new RestService.RestResultListener<PartnerPollRestResult>() {
            @Override
            public void onRestSuccess(HttpResponse response, PartnerPollRestResult result) {
                poll[0] = result;
            }

            @Override
            public void onRestFailure(HttpResponse response, PartnerPollRestResult result, RestService.RestFailure failure) {
            }
        }, BRAM, 0, "test");
        AppHarness.idleUntil(() -> poll[0] != null);
        assertEquals(ritId, poll[0].system_status.rit_id);
        assertEquals(Rit.Status.matched, poll[0].system_status.ritstatus);
    }
}
