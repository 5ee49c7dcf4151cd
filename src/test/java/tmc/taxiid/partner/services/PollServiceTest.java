/*
 * Runs data polls of the app service against the backend for a driver whose car has a tracker,
 * after seeding the backend through operator actions. The first test creates a ride and a message
 * and requests an update. It then checks each effect: the offer screen, the stored status fields,
 * a widget update broadcast, the poll interval and its alarm, a sticky ride-status event, the
 * filled-in active ride, and the message shown as a notification. The second test sets the car's
 * position at the server and checks that it arrives as an OnLocationChanged event from the
 * "SERVER" provider. operator() posts actions without a token.
 */
package tmc.taxiid.partner.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.OnAlarmReceiver;
import tmc.taxiid.partner.activities.ritaanbod.RitAanbodActivity_;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.events.OnLocationChanged;
import tmc.taxiid.partner.events.OnRitStatusChange;

/** The data poll (partnerAppPoll) as the running app service has it handled, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class PollServiceTest {

    /** Dewi Smit (driver 4) in the seed; her car (4) has a GPS tracker. */
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend("5c62aa0d1e", true);

    /**
     * Set before each test; service is the instance the rule started.
     */
    private Application app;
    private Preferences_ prefs;
    private AppService service;

    @Before
    public void startAppService() {
        app = RuntimeEnvironment.getApplication();
        prefs = new Preferences_(app);
        service = backend.appService;
    }

    @Test
    public void pollStoresStatusArmsIntervalAndHandsOnOfferMessagesAndActiveRide() {
        // Seeded at the backend first, so the poll below carries a ride offer and a personal
        // message for driver 4.
        long ritId = operator("operatorCreateRit", "driver_id", "4", "dep_city", "Utrecht", "dep_adress", "Neude 1").path("rit_id").asLong();
        int messageId = operator("operatorSendMessage", "driver_id", "4", "title", "Shift", "msg", "Meeting at six").path("message_id").asInt();
        // Drops the broadcasts sent during start-up, so the widget check only sees broadcasts sent
        // after this point.
        shadowOf(app).clearBroadcastIntents();

        service.requestUpdate();
        // The offer screen starting shows that the poll's answer has been handled.
        AppHarness.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(RitAanbodActivity_.class.getName(), offer.getComponent().getClassName());
        // An offered ride puts the stored status into accepting, with its red colour and button
        // text key.
        assertEquals("accepting", prefs.systemStatus().get());
        assertEquals("red", prefs.systemStatusColor().get());
        assertEquals("main_button_text_ritaccept", prefs.systemStatusText().get());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())));
        // the server's 30 s interval, for the polls and the alarm that runs them
        assertEquals(30000, OnAlarmReceiver.currentInterval);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Measured from elapsedRealtime; any value in (25000, 30000] passes, which allows for time
        // spent since the alarm was set.
        long inMs = alarm.triggerAtTime - SystemClock.elapsedRealtime();
        assertTrue(inMs + " ms", inMs > 25000 && inMs <= 30000);
        // The event is sticky, so the test can read it after it was posted without having
        // subscribed.
        OnRitStatusChange change = EventBus.getDefault().getStickyEvent(OnRitStatusChange.class);
        assertEquals(ritId, change.getRitId());
        assertEquals(Rit.Status.matched, change.getNewStatus());
        // the active ride, filled in from the server
        AppHarness.idleUntil(() -> service.getActiveRit() != null && "Neude 1".equals(service.getActiveRit().dep_adress));
        assertEquals(ritId, service.getActiveRit().rit_id);
        // the personal message came in the poll; with no screen open it becomes a notification
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message id is used as the notification id.
        AppHarness.idleUntil(() -> shadowOf(notifications).getNotification(messageId) != null);
        assertEquals("Shift", shadowOf(shadowOf(notifications).getNotification(messageId)).getContentTitle().toString());
    }

    @Test
    public void positionOfTheCarsGpsTrackerIsUsed() {
        Positions seen = new Positions();
        // Registered before the update, so the event from the coming poll is caught.
        EventBus.getDefault().register(seen);
        // Puts the car's tracker at this position at the server.
        operator("operatorCarPosition", "car_id", "4", "latitude", "52.0903", "longitude", "5.1196");
        service.requestUpdate();
        AppHarness.idleUntil(() -> seen.last != null);

        assertTrue(prefs.useExternalGPS().get());
        // the phone's own GPS is not listened to
        assertEquals(LocationService.Mode.AVAILABLE_SERVER, LocationService.getInstance_(app).getMode());
        android.location.Location position = seen.last.getLocation();
        assertEquals("SERVER", position.getProvider());
        assertEquals(52.0903, position.getLatitude(), 1e-6);
        assertEquals(5.1196, position.getLongitude(), 1e-6);
    }

    /** The positions the app's location service hands on. */
    public static class Positions {
        /**
         * volatile because the test thread polls this field while the thread posting the event
         * writes it.
         */
        volatile OnLocationChanged last;

        /**
         * EventBus 2 finds this handler through the onEvent name and its parameter type.
         */
        public void onEvent(OnLocationChanged event) {
            last = event;
        }
    }

    static com.fasterxml.jackson.databind.JsonNode operator(String action, String... params) {
        // Sends no token; .second is the response body, which is parsed into JSON.
        return RestService.parseResponse(HttpRequest.post(action, null, params).second);
    }
}
