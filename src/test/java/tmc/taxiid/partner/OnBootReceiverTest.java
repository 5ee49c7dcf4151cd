/*
 * Stores a driver status in the preferences, broadcasts the boot-completed intent and drains the
 * main looper so the boot receiver has run, then reads the shadow alarm manager. An online status
 * such as "occupied" must leave one alarm due exactly OnAlarmReceiver.PERIOD after now, and
 * "offline" must leave no alarm at all.
 */
package tmc.taxiid.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import tmc.taxiid.partner.data.Preferences_;

/** After a reboot the background poll's alarm comes back, unless the driver had gone offline. */
@RunWith(RobolectricTestRunner.class)
public class OnBootReceiverTest {

    private android.app.Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Set up before each test, so each test reads only the alarms that its own broadcast
        // scheduled.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void bootArmsTheAlarmAfterAnOnlineStatus() {
        new Preferences_(app).systemStatus().put("occupied");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcast delivery is posted to the main looper, so without this idle the receiver would
        // not have run when the alarms are read.
        shadowOf(Looper.getMainLooper()).idle();
        // An exact match works because Robolectric's clock does not move while the looper is only
        // idled.
        assertEquals(SystemClock.elapsedRealtime() + OnAlarmReceiver.PERIOD, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void bootAfterOfflineArmsNothing() {
        new Preferences_(app).systemStatus().put("offline");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
