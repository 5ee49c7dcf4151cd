package tmc.taxiid.partner.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.data.Preferences_;

/** Push registration: the phone's registration id, stored and sent to the backend, and sent again when it changes. */
@RunWith(RobolectricTestRunner.class)
public class RegisterIntentServiceTest {

    /** Anna de Vries (driver 1) in the seed. */
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend("anna-7f3a9c");

    @Test
    public void registrationIdIsStoredAndSentAndARefreshedOneAgain() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Preferences_ prefs = new Preferences_(app);
        AppService service = backend.appService;
        // as the start-up does when the phone has no registration yet
        assertFalse(service.hasGCMRegistration());
        // This only starts the registration service; runRegistration runs it here.
        service.registerGCM();
        runRegistration();
        String id = prefs.registrationId().get();
        // The push service accepts the id once the app has sent it.
        AppHarness.idleUntil(() -> pushesFor(id).path("result").asBoolean());

        // Play services gives the phone a new id and tells the app
        app.getSharedPreferences("com.google.android.gms.iid.InstanceID", Context.MODE_PRIVATE).edit().clear().commit();
        // Starts the listener the way Android does when the id changes; it starts the registration
        // again.
        Robolectric.buildService(IDInstanceListenerService.class).create().startCommand(0, 1);
        runRegistration();
        String refreshed = prefs.registrationId().get();
        assertNotEquals(id, refreshed);
        AppHarness.idleUntil(() -> pushesFor(refreshed).path("result").asBoolean());
        // The old id has been replaced, so the server no longer knows it.
        assertEquals("device_unknown", pushesFor(id).path("error").asText());
    }

    /** Runs the registration the app started, as Android runs an IntentService. */
    private static void runRegistration() {
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Skips other services started in the meantime.
        while (!start.getComponent().getClassName().equals(RegisterIntentService.class.getName())) {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Runs the intent's handling on the test thread.
        Robolectric.buildIntentService(RegisterIntentService.class, start).create().handleIntent();
    }

    /** What the push service holds for the phone with this registration id. */
    static JsonNode pushesFor(String registrationId) {
        // "toestelcode" carries the registration id.
        return RestService.parseResponse(HttpRequest.get("operatorPushes", null, null, "toestelcode", registrationId).second);
    }
}
