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

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.BackendServer;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.services.AppService;
import tmc.taxiid.partner.services.LocationService;
import tmc.taxiid.partner.services.LocationService.Mode;

/** Wifi and power changes switch the location service's mode and the wifi-only setting. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionAndPowerReceiverTest {

    /** Anna de Vries (driver 1) in the seed. */
    private static final String TOKEN = "anna-7f3a9c";

    private BackendServer server;
    private android.app.Application app;
    private Preferences_ prefs;
    private LocationService location;

    @Before
    public void startAppService() throws IOException {
        AppHarness.newProcess();
        server = AppHarness.startBackend(TOKEN);
        app = RuntimeEnvironment.getApplication();
        prefs = new Preferences_(app);
        prefs.systemStatus().put("free");
        AppService service = AppHarness.startAppService();
        AppHarness.idleUntil(() -> shadowOf(service).getLastForegroundNotification() != null);
        location = LocationService.getInstance_(app);
    }

    @After
    public void stopBackend() {
        AppHarness.stopBackend(server);
    }

    @Test
    public void powerSwitchesThePoweredModeAndWifiOnly() {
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
        prefs.useExternalGPS().put(true);
        send(Intent.ACTION_POWER_CONNECTED);
        assertTrue(prefs.lastPowerConnected().get());
        assertEquals(Mode.AVAILABLE, location.getMode());

        prefs.useExternalGPS().put(false);
        prefs.systemStatus().put("offline");
        send(Intent.ACTION_POWER_CONNECTED);
        assertEquals(Mode.AVAILABLE, location.getMode());
    }

    @Test
    public void connectionSetsWifiOnlyAndHandsAnExternalGpsTheLocation() {
        wifi(true);
        send(ConnectivityManager.CONNECTIVITY_ACTION);
        assertTrue(prefs.wifiOnly().get());
        assertEquals(Mode.AVAILABLE, location.getMode());

        prefs.useExternalGPS().put(true);
        wifi(false);
        send(ConnectivityManager.CONNECTIVITY_ACTION);
        assertFalse(prefs.wifiOnly().get());
        assertEquals(Mode.AVAILABLE_SERVER, location.getMode());
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void wifi(boolean connected) {
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, state));
    }
}
