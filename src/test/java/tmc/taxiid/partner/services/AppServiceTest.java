/*
 * Exercises the running AppService that the backend rule starts for a logged-in driver. It covers
 * the service's ongoing foreground notification and where tapping it leads, and the shutdown path
 * once the status turns offline. It also covers updating the active ride held in memory. tap()
 * replays the notification's pending intent and finds the started-service intent that carries the
 * "persistantApp" extra. It hands that intent to onStartCommand and returns the activity the start
 * opened. The offline test advances the clock and divides the background executor's delays, so the
 * close retries come quickly.
 */
package tmc.taxiid.partner.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.activities.InstellingenActivity_;
import tmc.taxiid.partner.activities.main.MainActivity_;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult.SystemStatusCode;

/** The app service: in the foreground with the status, reopening the app, closing when offline, the active ride. */
@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {

    /** Anna de Vries (driver 1), offline in the seed. */
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend("anna-7f3a9c", true);

    @Test
    public void restoresLastStatusInForegroundAndNotificationReopensLastScreen() throws Exception {
        AppService service = backend.appService;
        // the stored status "free" went to the backend and came back in the poll
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Masks the flags, so only the ongoing bit is compared whatever other flags are set.
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags & Notification.FLAG_ONGOING_EVENT);
        // The colour preference is set from the status the poll brought back.
        assertEquals("green", new Preferences_(service).systemStatusColor().get());

        // With no screen started yet, the tap opens the main activity.
        assertEquals(MainActivity_.class.getName(), tap(service, notification).getComponent().getClassName());
        // After the app starts and the settings screen opens, the same notification leads to the
        // settings screen, the last one shown.
        AppHarness.startApp();
        Robolectric.buildActivity(InstellingenActivity_.class).setup();
        assertEquals(InstellingenActivity_.class.getName(), tap(service, notification).getComponent().getClassName());
    }

    @Test
    public void offlineStopsPollingAndAlarmAndClosesOnceNoScreenIsOpen() {
        AppService service = backend.appService;
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Preconditions while online: data polling runs and an alarm is scheduled.
        assertTrue(service.getPollService().isDataPollingOn());
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        // This screen stays open so that going offline ends the foreground state but does not stop
        // the service.
        ActivityController<InstellingenActivity_> screen = Robolectric.buildActivity(InstellingenActivity_.class).setup();
        // past the 20 s a new service waits before it closes; its retries then come a hundred times faster
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 21000);
        // Divides every scheduled delay by 100, so a 10000 ms delay becomes 100 ms and idleUntil
        // need not wait the real time.
        BackgroundExecutor.setExecutor(new ScheduledThreadPoolExecutor(5) {
            @Override
            public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
                return super.schedule(command, delay / 100, unit);
            }
        });

        // Going offline must stop polling, cancel the alarm and take the service out of the
        // foreground.
        service.getPollService().setStatus(SystemStatusCode.offline);
        AppHarness.idleUntil(() -> shadowOf(service).isForegroundStopped());
        assertFalse(service.getPollService().isDataPollingOn());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        // a screen is still open
        assertFalse(shadowOf(service).isStoppedBySelf());

        // Pausing and stopping the last open screen lets a later retry stop the service.
        screen.pause().stop();
        AppHarness.idleUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void statusOfTheActiveRideInMemoryIsTakenFromTheUpdate() {
        AppService service = backend.appService;
        Rit rit = new Rit();
        rit.rit_id = 5;
        rit.status = Rit.Status.accepted;
        rit.dep_adress = "Damrak 1";
        rit.dep_synoniem_text = "Damrak";
        // Ride 5 with status accepted is now the active ride in memory.
        service.setActiveRit(rit);

        // This overload names the ride by id and gives only a new status; the held ride object
        // must take that status over.
        service.setActiveRit(5, Rit.Status.client_pickup);
        assertEquals(Rit.Status.client_pickup, service.getActiveRit().status);
    }

    /** Taps the notification and hands its start to the running service, as Android would. */
    private static Intent tap(AppService service, Notification notification) throws PendingIntent.CanceledException {
        // send() makes Robolectric record the start the notification holds; here that start is a
        // service start.
        notification.contentIntent.send();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Skips other recorded service starts until the one that carries the persistantApp extra.
        while (!start.getBooleanExtra("persistantApp", false)) {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Clears earlier activity starts, so the value returned below is the start made by this
        // onStartCommand.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Calls onStartCommand on the running instance with the recorded intent.
        service.onStartCommand(start, 0, 2);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
