/*
 * Covers the background poll. An exact ELAPSED_REALTIME_WAKEUP alarm starts
 * WakefullLocationService, whose work holds a static wake lock while it waits for a GPS fix and
 * then polls and arms the next alarm. The Backend rule starts no AppService, so each test sets up
 * the service itself or goes without one. Other tests check that a second alarm broadcast within a
 * second is ignored, that an offline driver gets no next alarm, that a missing AppService is
 * started and the alarm brought forward, and that arming again replaces the period. runWakefulWork
 * runs the started IntentService by hand, because Robolectric only records service starts.
 */
package tmc.taxiid.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.services.AppService;
import tmc.taxiid.partner.services.AppService_;

/** The background poll: the exact alarm, the wakeful location work it starts, and the next alarm. */
@RunWith(RobolectricTestRunner.class)
public class OnAlarmReceiverTest {

    /** Anna de Vries (driver 1) in the seed. */
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend("anna-7f3a9c", false);

    private android.app.Application app;
    private Preferences_ prefs;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new Preferences_(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // a phone that has been up for a while
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    @Test
    public void alarmTakesAFixThenPollsAndArmsTheNext() {
        AppHarness.startAppServiceOnline();
        // The first alarm is armed asynchronously once the service is online, so the test waits
        // for it.
        AppHarness.idleUntil(() -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        // The stale text ensures that the later wait can only pass once the alarm's poll writes
        // the new status text.
        prefs.systemStatusText().put("stale");

        alarms.fireAlarm(alarm);
        runWakefulWork();
        // After the work has run without a fix, the wake lock is still held, so the phone stays
        // awake until a position arrives.
        assertTrue(lock().isHeld());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.3744);
        fix.setLongitude(4.8959);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        AppHarness.idleUntil(() -> "main_button_text_free".equals(prefs.systemStatusText().get()));
        // The next alarm lies ahead of the current elapsed time.
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime > SystemClock.elapsedRealtime());
    }

    @Test
    public void repeatWithinASecondIsIgnoredAndOfflineArmsNoNextAlarm() {
        // Two broadcasts in a row start the work only once, and as the driver is offline no alarm
        // is armed.
        prefs.systemStatus().put("offline");
        app.sendBroadcast(new Intent(app, OnAlarmReceiver.class));
        app.sendBroadcast(new Intent(app, OnAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WakefullLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(alarms.peekNextScheduledAlarm());

        // Moving the clock just over a second ahead lets the third broadcast through the
        // one-second guard.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1001);
        app.sendBroadcast(new Intent(app, OnAlarmReceiver.class));
        AppHarness.idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
    }

    @Test
    public void withoutTheAppServiceTheWorkStartsItAndComesBackSoon() {
        // The AppService_ is only constructed, not created, and is bound through its binder. The
        // work then starts AppService_ and arms the next alarm exactly 1200 ms ahead.
        AppService service = Robolectric.buildService(AppService_.class).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppService_.class), new AppService.AppServiceBinder(service));
        app.sendBroadcast(new Intent(app, OnAlarmReceiver.class));
        runWakefulWork();
        assertEquals(AppService_.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        AppHarness.idleUntil(() -> alarms.peekNextScheduledAlarm() != null);
        assertEquals(SystemClock.elapsedRealtime() + 1200, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void aNewPeriodReachesTheAlarmThatIsSet() {
        // Arming again with 30000 replaces the extras of the alarm that is set, so its intent
        // carries the new period.
        OnAlarmReceiver.setAlarm(app, 60000);
        OnAlarmReceiver.setAlarm(app, 30000);
        Intent next = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(30000, next.getLongExtra("period", 0));
    }

    /** Runs the work the alarm started, as Android runs an IntentService. */
    private void runWakefulWork() {
        // Idling delivers the broadcast, and any other started services, such as AppService_, are
        // skipped until the WakefullLocationService start.
        shadowOf(Looper.getMainLooper()).idle();
        Intent work = shadowOf(app).getNextStartedService();
        while (!work.getComponent().getClassName().equals(WakefullLocationService.class.getName())) {
            work = shadowOf(app).getNextStartedService();
        }
        // handleIntent runs the work synchronously on the test thread.
        Robolectric.buildIntentService(WakefullLocationService.class, work).create().handleIntent();
    }

    private static PowerManager.WakeLock lock() {
        // Reads the private static wake lock through reflection.
        return ReflectionHelpers.getStaticField(WakefullLocationService.class, "lockStatic");
    }
}
