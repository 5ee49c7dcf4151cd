package tmc.taxiid.partner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;
import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.RestService;

/** Logging out on the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    /** Bram Jansen (driver 2, free) in the seed. */
    private static final String BRAM = "bram-2d8e41";
    private static final int LOGOUT_ROW = 2;

    private BackendServer server;

    @After
    public void stopBackend() {
        AppHarness.stopBackend(server);
    }

    @Test
    public void logoutRowGoesOfflineForgetsTheDriverAndOpensTheLogin() throws IOException {
        server = AppHarness.startBackend(BRAM);
        AppHarness.startAppService();
        AppHarness.startApp();
        InstellingenActivity_ settings = Robolectric.buildActivity(InstellingenActivity_.class).setup().get();
        shadowOf(settings.mListView).performItemClick(LOGOUT_ROW);

        Intent splash = awaitLoggedOut(BRAM);
        assertTrue(settings.isFinishing());
        // the launcher screen goes on to the login, with the token that was used
        Robolectric.buildActivity(SplashScreenActivity_.class, splash).setup();
        final Intent[] login = new Intent[1];
        AppHarness.idleUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && LoginActivity_.class.getName().equals(next.getComponent().getClassName())) login[0] = next;
            return login[0] != null;
        });
        LoginActivity_ screen = Robolectric.buildActivity(LoginActivity_.class, login[0]).setup().get();
        assertEquals(BRAM, ((EditText) screen.findViewById(R.id.inloggen_input)).getText().toString());
    }

    /**
     * Waits for the end of a log out: the launcher screen started again with the previous token,
     * the token and the database cleared, and the driver offline at the server.
     */
    public static Intent awaitLoggedOut(String token) {
        final Intent[] splash = new Intent[1];
        AppHarness.idleUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && SplashScreenActivity_.class.getName().equals(next.getComponent().getClassName())) splash[0] = next;
            return splash[0] != null;
        });
        assertEquals(token, splash[0].getStringExtra("previousToken"));
        assertEquals("", new Preferences_(RuntimeEnvironment.getApplication()).token().get());
        assertTrue(DataService_.getInstance_(RuntimeEnvironment.getApplication()).getVasteKlantLocaties().isEmpty());
        assertEquals("offline", RestService.parseResponse(HttpRequest.get("partnerAppPoll", token, null).second).path("system_status").path("code").asText());
        return splash[0];
    }
}
