package tmc.taxiid.partner.activities.ritaanbod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.BackendServer;
import tmc.taxiid.partner.GpsStatusShadow;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.services.AppService_;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.services.RestService_;

/** The direct offer as AppService opens it, accepted with a pickup time against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class RitAanbodActivityTest {

    /** Dewi Smit (driver 4) in the seed; her company lets drivers give a pickup time. */
    private static final String TOKEN = "dewi-5c62aa";

    private BackendServer server;

    @Before
    public void startServer() throws IOException {
        server = BackendServer.start(0);
        System.setProperty(RestService.BACKEND_URL_PROPERTY, server.getBaseUrl());
        RestService_.getInstance_(RuntimeEnvironment.getApplication());
        new Preferences_(RuntimeEnvironment.getApplication()).edit().token().put(TOKEN).appSettingsAllowTime().put(true).apply();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(RestService.BACKEND_URL_PROPERTY);
    }

    @Test
    public void offerFromAppServiceIsAcceptedWithPickupTime() {
        long ritId = RestService.parseResponse(HttpRequest.post("operatorCreateRit", null,
                "driver_id", "4", "dep_city", "Amsterdam", "dep_adress", "Damrak 1").second).path("rit_id").asLong();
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
        idleUntil(() -> activity.findViewById(R.id.btnPickup10) != null);
        activity.findViewById(R.id.btnPickup10).performClick();
        idleUntil(activity::isFinishing);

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
        idleUntil(() -> result[0] != null);
        return result[0];
    }

    /** Idles the paused main looper until the condition holds, 10 s at most. */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not met within 10 s", condition.getAsBoolean());
    }
}
