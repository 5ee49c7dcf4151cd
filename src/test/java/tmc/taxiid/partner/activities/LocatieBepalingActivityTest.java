package tmc.taxiid.partner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;
import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult.SystemStatusCode;
import tmc.taxiid.partner.services.LocationService;
import tmc.taxiid.partner.services.PollService_;

/** Location accuracy: the choice is stored and followed on power changes; an external tracker overrides it. */
@RunWith(RobolectricTestRunner.class)
public class LocatieBepalingActivityTest {

    /**
     * Each test starts its own backend with its own driver's token, so there is no shared rule.
     */
    private BackendServer server;

    /** Logs the driver in and waits for the first poll, which tells the driver's status and GPS source. */
    private LocatieBepalingActivity_ open(String token) throws IOException {
        server = AppHarness.startBackend(token);
        AppHarness.startAppService();
        AppHarness.startApp();
        // The first poll moves the status off offline and brings the car's GPS source with it.
        AppHarness.idleUntil(() -> PollService_.getInstance_(RuntimeEnvironment.getApplication()).getSystemStatus().code != SystemStatusCode.offline);
        return Robolectric.buildActivity(LocatieBepalingActivity_.class).setup().get();
    }

    @After
    public void stopBackend() {
        AppHarness.stopBackend(server);
    }

    @Test
    public void chosenAccuracyIsStoredAndKeptOnPowerChanges() throws IOException {
        // Bram Jansen (driver 2) is free in the seed
        LocatieBepalingActivity_ screen = open("bram-2d8e41");
        Preferences_ prefs = new Preferences_(screen);
        // Optimal is the choice when none has been stored.
        assertTrue(screen.btn_optimaal.isChecked());

        screen.btn_nauwkeurigheid.performClick();
        assertEquals("gps_setting_high", prefs.locatieBepaling().get());
        // High accuracy does not restrict location to Wi-Fi.
        assertFalse(prefs.wifiOnly().get());
        // High accuracy keeps the powered mode, also on battery
        powerChange(Intent.ACTION_POWER_DISCONNECTED);
        assertTrue(LocationService.getInstance_(screen).getMode().isPowered());
        assertFalse(prefs.wifiOnly().get());

        // Low accuracy is stored as its own setting and uses Wi-Fi only.
        screen.btn_wifi.performClick();
        assertEquals("gps_setting_low", prefs.locatieBepaling().get());
        powerChange(Intent.ACTION_POWER_CONNECTED);
        // Even on mains power, low accuracy stays out of the powered mode.
        assertFalse(LocationService.getInstance_(screen).getMode().isPowered());
        assertTrue(prefs.wifiOnly().get());
    }

    @Test
    public void externalTrackerDisablesTheChoice() throws IOException {
        // Dewi Smit (driver 4) drives car 4, which has a GPS tracker
        LocatieBepalingActivity_ screen = open("5c62aa0d1e");
        // A car with its own tracker leaves nothing for the driver to choose.
        assertFalse(screen.btn_nauwkeurigheid.isEnabled());
        assertFalse(screen.btn_wifi.isEnabled());
        assertFalse(screen.btn_optimaal.isEnabled());
    }

    private static void powerChange(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        // Runs the broadcast receivers before the asserts read the mode.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
