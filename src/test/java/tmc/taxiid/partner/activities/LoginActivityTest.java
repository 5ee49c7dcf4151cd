/*
 * Tests the login screen as the splash opens it when no token is stored, which is why the backend
 * rule gets an empty token. The setup builds the splash, waits for its for-result start with
 * request code 10 and builds the login activity from that intent. A successful login must finish
 * with RESULT_OK and store the bare token; the first test then hands this result back to the
 * splash so that start-up goes on to the main screen. A failed login must show the message, hide
 * the loader, re-enable the button and keep the screen open.
 */
package tmc.taxiid.partner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.happycoders.progressbar.LoaderView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.activities.main.MainActivity_;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.services.LoginManager_;

/** Logging in with a partner token, on the screen the start-up sequence opens without one. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** Dewi Smit (driver 4) in the seed; her company has one car. */
    private static final String DEWI = "5c62aa0d1e";

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend("");
    /**
     * The splash is kept so that the login result can be delivered back to it.
     */
    private SplashScreenActivity_ splash;
    private Intent loginIntent;
    private LoginActivity_ login;

    @Before
    public void openLogin() {
        splash = Robolectric.buildActivity(SplashScreenActivity_.class).setup().get();
        AppHarness.idleUntil(() -> {
            ShadowActivity.IntentForResult next = shadowOf(splash).getNextStartedActivityForResult();
            // Other for-result starts are ignored: only request code 10 sets loginIntent, and the
            // wait ends once it is set.
            if (next != null && next.requestCode == 10) loginIntent = next.intent;
            return loginIntent != null;
        });
        login = Robolectric.buildActivity(LoginActivity_.class, loginIntent).setup().get();
    }

    @Test
    public void tokenFromTheTypedTextLogsInAndTheStartUpGoesOnAtTheCarStep() {
        ((EditText) login.findViewById(R.id.inloggen_input)).setText("Log in with token " + DEWI + ".");
        login.findViewById(R.id.inloggen_button).performClick();
        AppHarness.idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The stored value is the bare token, not the typed sentence.
        assertEquals(DEWI, new Preferences_(login).token().get());

        // the splash goes on with the car step: Dewi's company has one car, chosen without asking
        shadowOf(splash).receiveResult(loginIntent, Activity.RESULT_OK, null);
        AppHarness.awaitStarted(MainActivity_.class);
        // A company with one car has that car set as current, without a choice being asked.
        assertEquals("34-UT-56", LoginManager_.getInstance_(login).getCurrentCar().licensePlate);
    }

    @Test
    public void driverWithAYesNoFieldLeftEmptyLogsIn() {
        // Chris Bakker (driver 3) in the seed: the server sends null for his "stropdas"
        ((EditText) login.findViewById(R.id.inloggen_input)).setText("chris-9b17c0");
        login.findViewById(R.id.inloggen_button).performClick();
        AppHarness.idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void refusedTokenShowsTheServersMessageAndHidesTheLoader() {
        ((EditText) login.findViewById(R.id.inloggen_input)).setText("deadbeef01");
        login.findViewById(R.id.inloggen_button).performClick();
        assertLoginFailedWith("Your login is not valid.");
    }

    @Test
    public void noInternetSaysSo() {
        // With the server stopped before the click, the login request cannot connect.
        backend.server.stop();
        ((EditText) login.findViewById(R.id.inloggen_input)).setText(DEWI);
        login.findViewById(R.id.inloggen_button).performClick();
        assertLoginFailedWith("No internet connection!");
    }

    private void assertLoginFailedWith(String message) {
        // The wait covers both the dialog and the re-enabled button, so the checks run only after
        // both parts of the failure handling are done.
        AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && login.findViewById(R.id.inloggen_button).isEnabled());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        // The loader must be fully GONE and not just invisible.
        assertEquals(View.GONE, ((LoaderView) login.getLoaderView()).getVisibility());
        assertTrue(!login.isFinishing());
    }
}
