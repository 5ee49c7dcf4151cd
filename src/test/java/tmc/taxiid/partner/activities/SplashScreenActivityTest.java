/*
 * Checks the start-up that begins on the launcher screen, against a backend each test starts
 * itself with AppHarness.startBackend. The @After hook hands server to AppHarness.stopBackend, so
 * each test assigns it first. The first test follows start-up to a main screen with data polling
 * and a foreground notification. The second adds an OkHttp interceptor to the app's client that
 * fails each of two language requests once, and counts token checks. The third runs with the
 * server stopped and no network, and expects the no-internet dialog followed by the wireless
 * settings opened for a result.
 */
package tmc.taxiid.partner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;
import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.activities.main.MainActivity_;
import tmc.taxiid.partner.data.Driver_;
import tmc.taxiid.partner.services.AppService;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.services.RestService;

/** The start-up sequence from the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /** Bram Jansen (driver 2, free) in the seed. */
    private static final String BRAM = "bram-2d8e41";

    /**
     * Set by each test; if a test fails before assigning it, stopBackend receives null.
     */
    private BackendServer server;

    @After
    public void stopBackend() {
        AppHarness.stopBackend(server);
    }

    @Test
    public void startUpLoadsLanguagesChecksTokenAndCarThenOpensMainScreenPolling() throws IOException {
        server = AppHarness.startBackend(BRAM);
        // Kept so that its poll service and foreground notification can be checked at the end.
        AppService service = AppHarness.startAppService();
        MainActivity_ main = AppHarness.startApp();

        // Both languages are loaded and the English strings are in use.
        assertEquals(2, main.getHelper().getLanguages().size());
        assertEquals("Settings", main.getString("scherm_instellingen_titel"));
        // The driver's first name is stored during start-up.
        assertEquals("Bram", new Driver_(main).driver_name().get());
        // the first car of the picker, chosen at the server too
        assertEquals("12-TX-34", LoginManager_.getInstance_(main).getCurrentCar().licensePlate);
        assertEquals("12-TX-34", RestService.parseResponse(HttpRequest.get("validateFreeCar", BRAM, null).second).path("kenteken").asText());
        // The three seeded fixed-customer locations are in the local data.
        assertEquals(3, DataService_.getInstance_(main).getVasteKlantLocaties().size());
        // Polling and the foreground notification can start after the main screen opens, hence the
        // wait.
        AppHarness.idleUntil(() -> service.getPollService().isDataPollingOn() && shadowOf(service).getLastForegroundNotification() != null);
    }

    @Test
    public void languageRequestsWithoutAnAnswerRestartTheStartInsteadOfGoingOn() throws IOException {
        server = AppHarness.startBackend(BRAM);
        AppHarness.startAppService();
        // the language list and the first language file each go unanswered once
        Set<String> unanswered = ConcurrentHashMap.newKeySet();
        // Counts validateDriverToken calls across all attempts of start-up.
        AtomicInteger tokenChecks = new AtomicInteger();
        Interceptor network = chain -> {
            String url = chain.request().urlString();
            // Pulls the action query parameter out of the URL; a URL without "action=" stays whole
            // and matches none of the names below.
            String action = url.replaceAll(".*action=(\\w+).*", "$1");
            if (action.equals("validateDriverToken")) {
                tokenChecks.incrementAndGet();
            }
            // add returns true only the first time for each action, so each of the two requests
            // fails exactly once and passes when repeated.
            if ((action.equals("getLanguages") || action.equals("getLanguageFile")) && unanswered.add(action)) {
                // An IOException thrown from an interceptor makes the call fail as a network
                // error.
                throw new IOException("no answer");
            }
            return chain.proceed(chain.request());
        };
        // getClient is called by reflection to reach the client the app sends its requests with;
        // it comes from a static method, so the added interceptor outlives this test unless
        // removed.
        OkHttpClient client = ReflectionHelpers.callStaticMethod(HttpRequest.class, "getClient");
        client.interceptors().add(network);
        try {
            MainActivity_ main = AppHarness.startApp();
            // Both language actions were failed once each.
            assertEquals(2, unanswered.size());
            assertEquals("Settings", main.getString("scherm_instellingen_titel"));
            // Exactly one token check means the failed language steps did not let start-up go on
            // to the token check before they succeeded.
            assertEquals(1, tokenChecks.get());
        } finally {
            // Removing the interceptor in finally keeps it from failing requests in later tests.
            client.interceptors().remove(network);
        }
    }

    @Test
    public void noConnectionShowsTheNoInternetDialogThatLeadsToTheNetworkSettings() throws IOException {
        server = AppHarness.startBackend(BRAM);
        // The server is stopped at once, so requests cannot reach it either.
        server.stop();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // a phone without mobile radio, its wifi off
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        AppHarness.startAppService();
        SplashScreenActivity_ splash = Robolectric.buildActivity(SplashScreenActivity_.class).setup().get();

        AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog text is expected in Dutch here, unlike the English strings in the first two
        // tests.
        assertEquals("Deze applicatie gebruikt internet, maar kan geen verbinding maken.", shadowOf(dialog).getMessage().toString());
        // Dismissing the dialog, without clicking a button, is expected to lead to the network
        // settings.
        dialog.dismiss();
        // A one-element array, so that the lambda can keep a flag between rounds.
        final boolean[] settings = new boolean[1];
        AppHarness.idleUntil(() -> {
            // Drains every intent started for a result in each round, since others may be queued
            // too. Once the wireless settings with request code 9 are seen, the flag stays true.
            for (ShadowActivity.IntentForResult next; (next = shadowOf(splash).getNextStartedActivityForResult()) != null; ) {
                settings[0] |= Settings.ACTION_WIRELESS_SETTINGS.equals(next.intent.getAction()) && next.requestCode == 9;
            }
            return settings[0];
        });
    }
}
