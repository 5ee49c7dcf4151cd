package tmc.taxiid.partner.fragments;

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
        // A phone with a Dutch SIM: the login shows its flag and reads numbers as Dutch
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("nl");
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phonenumber)).setText("0687654321");
        login.findViewById(R.id.login_button).performClick();
        AppHarness.idleUntil(() -> current(login) instanceof FragmentVerify);

        ((EditText) login.findViewById(R.id.verify_token)).setText(backend.server.smsCode("+31687654321"));
        AppHarness.idleUntil(() -> current(login) instanceof FragmentUnknowNumber);

        ((EditText) login.findViewById(R.id.email)).setText("anna@taxicentrum.example");
        login.findViewById(R.id.login_button).performClick();
        AppHarness.idleUntil(() -> current(login) instanceof FragmentEmailInUse);
        assertTrue(((TextView) login.findViewById(R.id.sub_title)).getText().toString().endsWith("anna@taxicentrum.example"));
    }

    private static Fragment current(NewLoginActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
