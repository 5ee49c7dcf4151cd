package tmc.taxiid.partner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.BackendServer;
import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.TaxiIDGCMListenerService;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.services.AppService;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.RestService;

/** Logging out on the settings screen, and being logged out by a push. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    /** Bram Jansen (driver 2, free) in the seed. */
    private static final String BRAM = "bram-2d8e41";
    private static final int LOGOUT_ROW = 2;

    private BackendServer server;
    private AppService service;

    @Before
    public void startApp() throws IOException {
        server = AppHarness.startBackend(BRAM);
        service = AppHarness.startAppService();
        AppHarness.startApp();
    }

    @After
    public void stopBackend() {
        AppHarness.stopBackend(server);
    }

    @Test
    public void logoutRowGoesOfflineForgetsTheDriverAndOpensTheLogin() {
        InstellingenActivity_ settings = Robolectric.buildActivity(InstellingenActivity_.class).setup().get();
        shadowOf(settings.mListView).performItemClick(LOGOUT_ROW);

        Intent splash = awaitLoggedOut();
        assertTrue(settings.isFinishing());
        // the launcher screen goes on to the login, with the token that was used
        Robolectric.buildActivity(SplashScreenActivity_.class, splash).setup();
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, AppHarness.awaitStarted(LoginActivity_.class)).setup().get();
        assertEquals(BRAM, ((EditText) login.findViewById(R.id.inloggen_input)).getText().toString());
    }

    @Test
    public void logoutPushShowsTheDialogThenLogsOut() {
        // Play services starts the app's listener with the push; the listener hands it to the app service
        Intent push = new Intent(RuntimeEnvironment.getApplication(), TaxiIDGCMListenerService.class)
                .putExtra("from", "gcm").putExtra("data", "logout").putExtra("message_id", "77")
                .putExtra("title", "Logged out").putExtra("body", "Your company logged you out.");
        Robolectric.buildService(TaxiIDGCMListenerService.class, push).create().startCommand(0, 1);
        final Intent[] handedOn = new Intent[1];
        AppHarness.idleUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null && next.hasExtra("pushMessage")) handedOn[0] = next;
            return handedOn[0] != null;
        });
        service.onStartCommand(handedOn[0], 0, 2);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Logged out", shadowOf(dialog).getTitle().toString());
        assertEquals("Your company logged you out.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitLoggedOut();
    }

    /**
     * Waits for the end of a log out: the launcher screen started again with the previous token,
     * the token and the database cleared, and the driver offline at the server.
     */
    private static Intent awaitLoggedOut() {
        Intent splash = AppHarness.awaitStarted(SplashScreenActivity_.class);
        assertEquals(BRAM, splash.getStringExtra("previousToken"));
        assertEquals("", new Preferences_(RuntimeEnvironment.getApplication()).token().get());
        assertTrue(DataService_.getInstance_(RuntimeEnvironment.getApplication()).getVasteKlantLocaties().isEmpty());
        assertEquals("offline", RestService.parseResponse(HttpRequest.get("partnerAppPoll", BRAM, null).second).path("system_status").path("code").asText());
        return splash;
    }
}
