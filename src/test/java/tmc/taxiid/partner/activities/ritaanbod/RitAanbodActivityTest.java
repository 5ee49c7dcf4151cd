package tmc.taxiid.partner.activities.ritaanbod;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.android.controller.ActivityController;

import server.BackendServer;
import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult;
import tmc.taxiid.partner.services.AppService_;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.services.RestService_;

/** The direct offer as AppService opens it, accepted with a pickup time against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class RitAanbodActivityTest {

    /** Anna de Vries (driver 1) in the seed. */
    private static final String TOKEN = "anna-7f3a9c";

    private BackendServer server;

    @Before
    public void startServer() throws IOException {
        server = AppHarness.startBackend(TOKEN);
        // The app setting that lets drivers give a pickup time, as a login stores it
        new Preferences_(RuntimeEnvironment.getApplication()).appSettingsAllowTime().put(true);
    }

    @After
    public void stopServer() {
        AppHarness.stopBackend(server);
    }

    @Test
    public void offerFromAppServiceIsAcceptedWithPickupTime() {
        long ritId = RestService.parseResponse(HttpRequest.post("operatorCreateRit", null,
                "driver_id", "1", "dep_city", "Amsterdam", "dep_adress", "Damrak 1").second).path("rit_id").asLong();
        Rit rit = new Rit();
        rit.rit_id = ritId;
        rit.status = Rit.Status.matched;
        rit.dep_adress = "Damrak 1";
        rit.dep_city = "Amsterdam";
        rit.setTimetoaccept(30);

        Intent start = new Intent(RuntimeEnvironment.getApplication(), AppService_.class).putExtra("rit", rit);
        Robolectric.buildService(AppService_.class, start).create().startCommand(0, 1);
        Intent offer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RitAanbodActivity_.class.getName(), offer.getComponent().getClassName());

        ActivityController<RitAanbodActivity_> controller = Robolectric.buildActivity(RitAanbodActivity_.class, offer).setup();
        RitAanbodActivity_ activity = controller.get();
        assertEquals("Damrak 1, Amsterdam", activity.tvStart.getText().toString());

        activity.yes_button.performClick();
        AppHarness.idleUntil(() -> activity.findViewById(R.id.btnPickup10) != null);
        activity.findViewById(R.id.btnPickup10).performClick();
        AppHarness.idleUntil(activity::isFinishing);

        PartnerPollRestResult poll = poll();
        assertEquals(ritId, poll.system_status.rit_id);
        assertEquals(Rit.Status.accepted, poll.system_status.rit_actief);
    }

    private PartnerPollRestResult poll() {
        final PartnerPollRestResult[] result = new PartnerPollRestResult[1];
        RestService_.getInstance_(RuntimeEnvironment.getApplication()).getPartnerPoll(new RestService.RestResultListener<PartnerPollRestResult>() {
            @Override
            public void onRestSuccess(HttpResponse response, PartnerPollRestResult poll) {
                result[0] = poll;
            }

            @Override
            public void onRestFailure(HttpResponse response, PartnerPollRestResult poll, RestService.RestFailure failure) {
            }
        }, TOKEN, 0, "test");
        AppHarness.idleUntil(() -> result[0] != null);
        return result[0];
    }
}
