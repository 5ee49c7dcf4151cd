/*
 * Tests logging out end to end against a backend signed in with the seeded driver token: through
 * the settings screen's logout row, through a logout push whose dialog is answered, through a push
 * while the server is down, and through forceLogout while the main screen is paused. Each test
 * first starts the app in startApp, so there is a session to end. It then triggers a logout and
 * checks the result with awaitLoggedOut, which waits for the launcher screen and inspects the
 * preferences, the local database and the server's status for the driver. The same token is the
 * backend's driver, the expected previousToken extra and the text prefilled on the login screen.
 */
package tmc.taxiid.partner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.activities.main.MainActivity_;
import tmc.taxiid.partner.data.PersonalMessage;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.services.RestService;

/** Logging out on the settings screen, and being logged out by a push. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    /** Bram Jansen (driver 2, free) in the seed. */
    private static final String BRAM = "bram-2d8e41";
    /**
     * Adapter position of the logout entry in the settings list; performItemClick uses it as
     * given, so reordering the rows means changing this value.
     */
    private static final int LOGOUT_ROW = 2;

    /**
     * Gives each test a backend whose signed-in driver is BRAM; its server field is used directly
     * to stop the server in one test.
     */
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend(BRAM);
    /**
     * The started main screen, used later as the Context for LoginManager_ and as the activity
     * that gets paused.
     */
    private MainActivity_ main;

    @Before
    public void startApp() {
        // Runs before every test so that each test has a signed-in session to end.
        main = AppHarness.startApp();
    }

    @Test
    public void logoutRowGoesOfflineForgetsTheDriverAndOpensTheLogin() {
        // setup drives the settings screen through create, start and resume, so its list is laid
        // out and its rows can be clicked.
        InstellingenActivity_ settings = Robolectric.buildActivity(InstellingenActivity_.class).setup().get();
        shadowOf(settings.mListView).performItemClick(LOGOUT_ROW);

        // awaitLoggedOut returns the launcher intent so that it can be replayed below.
        Intent splash = awaitLoggedOut();
        assertTrue(settings.isFinishing());
        // the launcher screen goes on to the login, with the token that was used
        Robolectric.buildActivity(SplashScreenActivity_.class, splash).setup();
        // awaitStarted returns the intent the launcher used to start the login screen; building
        // the screen from that intent carries over its extras.
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, AppHarness.awaitStarted(LoginActivity_.class)).setup().get();
        assertEquals(BRAM, ((EditText) login.findViewById(R.id.inloggen_input)).getText().toString());
    }

    @Test
    public void logoutPushShowsTheDialogThenLogsOut() {
        // The arguments are alternating keys and values of the push's data; the message_id differs
        // from the one in the next test.
        AppHarness.push("data", "logout", "message_id", "77", "title", "Logged out", "body", "Your company logged you out.");

        // The push first shows its title and text in a dialog, checked before anything is cleared.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Logged out", shadowOf(dialog).getTitle().toString());
        assertEquals("Your company logged you out.", shadowOf(dialog).getMessage().toString());
        // The test waits for the logout only after the negative button is clicked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitLoggedOut();
    }

    @Test
    public void logoutPushTheServerMissesStillEndsTheSession() {
        // With the server stopped, the offline call cannot succeed, yet the session must still end
        // locally. awaitLoggedOut can't be used here because its last step polls the server, so
        // the test checks the launcher start and LoginManager_ instead.
        backend.server.stop();
        AppHarness.push("data", "logout", "message_id", "78", "title", "Logged out", "body", "Your company logged you out.");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHarness.awaitStarted(SplashScreenActivity_.class);
        assertFalse(LoginManager_.getInstance_(main).isLoggedIn());
    }

    @Test
    public void logoutWithAMessageWhileNoScreenIsInFrontLogsOutAtOnce() {
        // Pausing the main screen leaves no activity in front, and the test expects the logout to
        // finish without any dialog being clicked.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        PersonalMessage message = new PersonalMessage();
        message.title = "Logged out";
        message.message = "Your company logged you out.";
        // Called directly with a PersonalMessage carrying the same title and text that a push
        // would.
        LoginManager_.getInstance_(main).forceLogout(message);
        awaitLoggedOut();
    }

    /**
     * Waits for the end of a log out: the launcher screen started again with the previous token,
     * the token and the database cleared, and the driver offline at the server.
     */
    private static Intent awaitLoggedOut() {
        // Blocks until the launcher screen has been started; every check below runs after that.
        Intent splash = AppHarness.awaitStarted(SplashScreenActivity_.class);
        assertEquals(BRAM, splash.getStringExtra("previousToken"));
        assertEquals("", new Preferences_(RuntimeEnvironment.getApplication()).token().get());
        // The seed has three fixed-customer locations (see SplashScreenActivityTest), so an empty
        // list shows the local data was wiped.
        assertTrue(DataService_.getInstance_(RuntimeEnvironment.getApplication()).getVasteKlantLocaties().isEmpty());
        // Polls the server with the old token; the system status code must be offline. This step
        // needs the backend to be running.
        assertEquals("offline", RestService.parseResponse(HttpRequest.get("partnerAppPoll", BRAM, null).second).path("system_status").path("code").asText());
        return splash;
    }
}
