/*
 * Tests push handling against the backend replacement. Setup registers the app for pushes and
 * waits until the backend reports the registration. Operator actions then queue pushes, and
 * deliver feeds each one to the app through the harness. Each test reads the app's effect, such as
 * a preference, a started activity, a location request, a notification or a dialog. It then reads
 * the answer the app sent back, found by message_id among the pushes for this phone's registration
 * id. The answers checked are processed, alreadyHandled for a repeat and actionNotFound, and a
 * push with no message_id starts nothing.
 */
package tmc.taxiid.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tmc.taxiid.partner.activities.ritaanbod.ParallelRitAanbodActivity;
import tmc.taxiid.partner.activities.ritaanbod.RitAanbodActivity_;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.services.AppService;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.RegisterIntentService;
import tmc.taxiid.partner.services.RestService;

/**
 * Pushes as Play services delivers them (a start of the listener service with the push's extras),
 * handled by the running app service and acknowledged to the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxiIDGCMListenerServiceTest {

    /** Anna de Vries (driver 1) in the seed; Bram Jansen (driver 2) is her colleague. */
    private static final String TOKEN = "anna-7f3a9c";
    /**
     * A second driver's token, used to refuse a ride so that a dispatch-refused push reaches
     * driver 1.
     */
    private static final String BRAM = "bram-2d8e41";

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend(TOKEN, true);

    private android.app.Application app;
    private Preferences_ prefs;
    private AppService service;

    @Before
    public void startRegisteredApp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new Preferences_(app);
        service = backend.appService;
        service.registerGCM();
        // registerGCM only records a start of the registration service. The test builds that
        // service from the recorded intent and runs handleIntent on the test thread.
        Robolectric.buildIntentService(RegisterIntentService.class, nextStart(RegisterIntentService.class)).create().handleIntent();
        // Waits until the backend's answer reports result true, so each test starts with this
        // phone's registration id known to the backend.
        AppHarness.idleUntil(() -> pushes().path("result").asBoolean());
    }

    @Test
    public void pollPushIsHandledOnceAndAcknowledged() {
        // A stale value, so the wait below can pass only after the poll has rewritten the status
        // text.
        prefs.systemStatusText().put("stale");
        // The operator's answer gives only a message_id, and pushOf finds the full push by that
        // id.
        JsonNode poll = pushOf(post("operatorPush", null, "driver_id", "1", "type", "partnerAppPoll"));
        deliver(poll);
        AppHarness.idleUntil(() -> "main_button_text_free".equals(prefs.systemStatusText().get()));
        AppHarness.idleUntil(() -> "processed".equals(answerTo(poll)));

        // Play services may deliver a push twice; the second is only acknowledged
        deliver(poll);
        // A second delivery of the same message_id must not be handled again, only answered with
        // alreadyHandled.
        AppHarness.idleUntil(() -> "alreadyHandled".equals(answerTo(poll)));
    }

    @Test
    public void offerAndPositionPushesReachTheirResults() {
        post("operatorCreateRit", null, "driver_id", "1", "dep_city", "Amsterdam", "dep_adress", "Damrak 1");
        // Creating a ride for one driver queues a push, the first in this phone's list, which must
        // start the single-driver offer screen.
        deliver(pushes().path("pushes").get(0));
        assertNotNull(AppHarness.awaitStarted(RitAanbodActivity_.class));

        JsonNode position = pushOf(post("operatorPush", null, "driver_id", "1", "type", "updateCarGPS"));
        deliver(position);
        AppHarness.idleUntil(() -> "processed".equals(answerTo(position)));
        // one accurate fix asked for: updates every 2 s, until three have come
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationRequests(LocationManager.GPS_PROVIDER)
                .stream().anyMatch(request -> request.getIntervalMillis() == 2000));
    }

    @Test
    public void broadcastAndRefusedDispatchPushesReachTheirResults() {
        // Two driver ids make the ride a broadcast to both, which must open the parallel offer
        // screen instead.
        post("operatorCreateRit", null, "driver_ids", "1,2", "dep_city", "Amsterdam", "dep_adress", "Rokin 10");
        deliver(pushes().path("pushes").get(0));
        assertNotNull(AppHarness.awaitStarted(ParallelRitAanbodActivity.class));

        // Anna sends a ride to Bram, who refuses it
        long ritId = post("requestNieuweRitDirect", TOKEN, "driver_id", "2", "city", "Amsterdam", "address", "Dam 1").path("rit_id").asLong();
        post("refuseRit", BRAM, "rit_id", Long.toString(ritId));
        // Index 1, because the broadcast offer above is the first push in the list and the refusal
        // is the second.
        JsonNode refused = pushes().path("pushes").get(1);
        assertEquals("dispatchRefused", refused.path("data").asText());
        deliver(refused);
        assertEquals("Dispatch Refused", notificationTitle(refused));
        // shown, but not counted as handled
        AppHarness.idleUntil(() -> "actionNotFound".equals(answerTo(refused)));
    }

    @Test
    public void refusedDispatchWhileTheAppIsOpenShowsADialogOnItsScreen() {
        AppHarness.startApp();
        long ritId = post("requestNieuweRitDirect", TOKEN, "driver_id", "2", "city", "Amsterdam", "address", "Dam 1").path("rit_id").asLong();
        post("refuseRit", BRAM, "rit_id", Long.toString(ritId));
        // No offer was queued in this test, so the refusal is the first push in the list.
        deliver(pushes().path("pushes").get(0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // a dialog without an activity's window token is refused by the window manager
        assertNotNull(dialog.getWindow().getAttributes().token);
    }

    @Test
    public void pushWithoutMessageIdIsDropped() {
        // Drains every service start recorded so far, so the final check sees only starts caused
        // by this push.
        while (shadowOf(app).getNextStartedService() != null) {
            // what the start-up started
        }
        Intent gcm = new Intent(app, TaxiIDGCMListenerService.class).putExtra("data", "partnerAppPoll");
        // The listener is started directly with a data extra but no message_id, and startCommand
        // runs it once.
        TaxiIDGCMListenerService listener = Robolectric.buildService(TaxiIDGCMListenerService.class, gcm).create().startCommand(0, 1).get();
        AppHarness.idleUntil(() -> shadowOf(listener).isStoppedBySelf());
        // No service start recorded means the push was not passed on to the app.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Delivers a push from the push service through the harness, as Play services does. */
    private void deliver(JsonNode push) {
        AppHarness.push("message_id", push.path("message_id").asText(), "rit_id", push.path("rit_id").asText(),
                "data", push.path("data").asText(), "title", push.path("title").asText(), "body", push.path("body").asText());
    }

    private Intent nextStart(Class<?> serviceClass) {
        Intent[] start = new Intent[1];
        AppHarness.idleUntil(() -> {
            // Takes the recorded service starts in order until one names the wanted class. Starts
            // for other classes are consumed and dropped. The one-element array lets the lambda
            // keep the found intent across retries.
            for (Intent next; start[0] == null && (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (next.getComponent().getClassName().equals(serviceClass.getName())) {
                    start[0] = next;
                }
            }
            return start[0] != null;
        });
        return start[0];
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The title of the notification the app showed for a push (its id is the push's). */
    private String notificationTitle(JsonNode push) {
        int id = push.path("message_id").asInt();
        AppHarness.idleUntil(() -> shadowOf(notifications()).getNotification(id) != null);
        return shadowOf(shadowOf(notifications()).getNotification(id)).getContentTitle().toString();
    }

    /** The pushes the push service holds for this phone, with the app's answers. */
    private JsonNode pushes() {
        // Queried with the registration id stored in the preferences, so the list holds only the
        // pushes addressed to this phone.
        return RestService.parseResponse(HttpRequest.get("operatorPushes", null, null, "toestelcode", prefs.registrationId().get()).second);
    }

    private JsonNode pushOf(JsonNode operatorAnswer) {
        for (JsonNode push : pushes().path("pushes")) {
            if (push.path("message_id").asLong() == operatorAnswer.path("message_id").asLong()) {
                return push;
            }
        }
        // Fails the test when the operator's message_id is not in this phone's list.
        throw new AssertionError("no push " + operatorAnswer);
    }

    private String answerTo(JsonNode push) {
        // asText(null) yields null while the push has no answer, so the equals checks in the waits
        // stay false until an answer arrives.
        return pushOf(push).path("answer").asText(null);
    }

    private static JsonNode post(String action, String token, String... params) {
        // Parses the second member of HttpRequest.post's result as JSON.
        return RestService.parseResponse(HttpRequest.post(action, token, params).second);
    }
}
