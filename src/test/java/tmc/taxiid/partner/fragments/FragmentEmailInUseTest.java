/*
 * Takes the phone-number login through verification to the unknown-number screen and then submits
 * an e-mail address. With the backend up, the flow ends on FragmentEmailInUse, whose subtitle ends
 * with the entered address. With the backend stopped after the e-mail screen is reached, an alert
 * with the no-connection text appears. The JUnit rule provides a backend for each test. The test
 * tells one login step from the next by polling which fragment sits in the container.
 */
package tmc.taxiid.partner.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.activities.NewLoginActivity;

/** The phone login of a number no driver has, with the e-mail of an existing account. */
@RunWith(RobolectricTestRunner.class)
public class FragmentEmailInUseTest {

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend("", false);

    @Test
    public void knownEmailOfUnknownNumberEndsOnTheMailSentScreen() {
        NewLoginActivity login = toUnknownNumber();
        ((EditText) login.findViewById(R.id.email)).setText("anna@taxicentrum.example");
        login.findViewById(R.id.login_button).performClick();
        // Waits for the e-mail check's answer to replace the fragment in the container.
        AppHarness.idleUntil(() -> current(login) instanceof FragmentEmailInUse);
        assertTrue(((TextView) login.findViewById(R.id.sub_title)).getText().toString().endsWith("anna@taxicentrum.example"));
    }

    @Test
    public void emailThatCannotBeCheckedIsToldAbout() {
        NewLoginActivity login = toUnknownNumber();
        // The backend is stopped only once the e-mail screen is showing, so the e-mail check is
        // the only call that loses its connection.
        backend.server.stop();
        ((EditText) login.findViewById(R.id.email)).setText("anna@taxicentrum.example");
        login.findViewById(R.id.login_button).performClick();
        AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The expected text comes from the activity's own string lookup, so the check does not
        // depend on the language.
        assertEquals(login.getString("error_message_noconnection"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The login of a number no driver has, up to its e-mail screen. */
    private NewLoginActivity toUnknownNumber() {
        // A phone with a Dutch SIM: the login shows its flag and reads numbers as Dutch
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("nl");
        // setup() drives the activity to resumed, so its fields and login button exist.
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phonenumber)).setText("0687654321");
        login.findViewById(R.id.login_button).performClick();
        AppHarness.idleUntil(() -> current(login) instanceof FragmentVerify);

        ((EditText) login.findViewById(R.id.verify_token)).setText(backend.server.smsCode("+31687654321"));
        AppHarness.idleUntil(() -> current(login) instanceof FragmentUnknowNumber);
        return login;
    }

    /**
     * Returns the fragment that occupies the container now; the tests use it to tell which login
     * step is showing.
     */
    private static Fragment current(NewLoginActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
