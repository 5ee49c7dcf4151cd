/*
 * Checks how the app's broadcast receivers react to wifi and charger changes. With the Backend
 * rule online, each test starts after the AppService's first poll for a free driver, so the
 * LocationService begins in mode AVAILABLE. A test sets the wifi state in the ConnectivityManager
 * shadow and changes preferences, sends a system broadcast, and idles the main looper so the
 * receivers run. It then checks the location mode and the stored lastPowerConnected and wifiOnly
 * values.
 */
package tmc.taxiid.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.services.LocationService;
import tmc.taxiid.partner.services.LocationService.Mode;

/** Wifi and power changes switch the location service's mode and the wifi-only setting. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionAndPowerReceiverTest {

    /** Anna de Vries (driver 1) in the seed. */
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend("anna-7f3a9c", true);

    private android.app.Application app;
    private Preferences_ prefs;
    private LocationService location;

    @Before
    public void startAppService() {
        app = RuntimeEnvironment.getApplication();
        prefs = new Preferences_(app);
        // Fetched once the rule has started the service, so the tests read the mode of the running
        // location service.
        location = LocationService.getInstance_(app);
    }

    @Test
    public void powerSwitchesThePoweredModeAndWifiOnly() {
        // Connecting power with wifi up switches to AVAILABLE_POWERED, stores the power state and
        // clears wifiOnly; disconnecting restores AVAILABLE and, with wifi still up, sets wifiOnly
        // again.
        assertEquals(Mode.AVAILABLE, location.getMode());
        wifi(true);
        prefs.wifiOnly().put(true);
        send(Intent.ACTION_POWER_CONNECTED);
        assertEquals(Mode.AVAILABLE_POWERED, location.getMode());
        assertTrue(prefs.lastPowerConnected().get());
        assertFalse(prefs.wifiOnly().get());

        send(Intent.ACTION_POWER_DISCONNECTED);
        assertEquals(Mode.AVAILABLE, location.getMode());
        assertFalse(prefs.lastPowerConnected().get());
        assertTrue(prefs.wifiOnly().get());
    }

    @Test
    public void powerChangesOnlyTheStoredStateWithExternalGpsOrOffline() {
        // With an external GPS, connecting power only stores the power state and leaves the mode
        // at AVAILABLE.
        prefs.useExternalGPS().put(true);
        send(Intent.ACTION_POWER_CONNECTED);
        assertTrue(prefs.lastPowerConnected().get());
        assertEquals(Mode.AVAILABLE, location.getMode());

        prefs.useExternalGPS().put(false);
        // An offline driver also keeps mode AVAILABLE when power connects.
        prefs.systemStatus().put("offline");
        send(Intent.ACTION_POWER_CONNECTED);
        assertEquals(Mode.AVAILABLE, location.getMode());
    }

    @Test
    public void connectionSetsWifiOnlyAndHandsAnExternalGpsTheLocation() {
        // A connectivity change with wifi up sets wifiOnly but leaves the mode alone.
        wifi(true);
        send(ConnectivityManager.CONNECTIVITY_ACTION);
        assertTrue(prefs.wifiOnly().get());
        assertEquals(Mode.AVAILABLE, location.getMode());

        // With an external GPS and wifi down, wifiOnly is cleared and the mode becomes
        // AVAILABLE_SERVER.
        prefs.useExternalGPS().put(true);
        wifi(false);
        send(ConnectivityManager.CONNECTIVITY_ACTION);
        assertFalse(prefs.wifiOnly().get());
        assertEquals(Mode.AVAILABLE_SERVER, location.getMode());
    }

    @Test
    public void connectionAndPowerOnAPhoneWithoutWifiAreNotWifiOnly() {
        prefs.wifiOnly().put(true);
        // No wifi network info stands for a phone without wifi; both the connectivity and the
        // power-disconnected broadcasts then clear wifiOnly, even though it was true before.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        send(ConnectivityManager.CONNECTIVITY_ACTION);
        assertFalse(prefs.wifiOnly().get());
        send(Intent.ACTION_POWER_DISCONNECTED);
        assertFalse(prefs.wifiOnly().get());
    }

    private void send(String action) {
        // sendBroadcast only queues delivery on the main looper; idling it runs the receivers
        // before the assertions.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void wifi(boolean connected) {
        // Builds an available wifi NetworkInfo whose detailed and coarse states both match the
        // connected flag.
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, state));
    }
}
