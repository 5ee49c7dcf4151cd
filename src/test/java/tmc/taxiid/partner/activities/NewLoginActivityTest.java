package tmc.taxiid.partner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.fragments.FragmentPickCompany;
import tmc.taxiid.partner.fragments.FragmentPickVehicle;
import tmc.taxiid.partner.fragments.FragmentVerify;
import tmc.taxiid.partner.services.LoginManager_;

/** Logging in by phone number: number, SMS code, company and vehicle. */
@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest {

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend("", false);
    private NewLoginActivity login;

    @Before
    public void openLogin() {
        // a phone with a Dutch SIM: numbers are read as Dutch
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("nl");
        login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
    }

    @Test
    public void numberCodeCompanyAndVehicleLogIn() {
        // Anna de Vries drives for two companies under one number
        ((EditText) login.findViewById(R.id.login_phonenumber)).setText("06 1234 5001");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("+31612345001", ((EditText) login.findViewById(R.id.login_phonenumber)).getText().toString());
        AppHarness.idleUntil(() -> current() instanceof FragmentVerify);
        assertEquals("+31612345001", ((TextView) login.findViewById(R.id.phone_number)).getText().toString());

        ((EditText) login.findViewById(R.id.verify_token)).setText(backend.server.smsCode("+31612345001"));
        AppHarness.idleUntil(() -> current() instanceof FragmentPickCompany);
        ListView companies = (ListView) login.findViewById(R.id.company_list);
        assertEquals(2, companies.getCount());
        assertEquals("Utrecht Taxi", ((TextView) companies.getAdapter().getView(1, null, companies).findViewById(R.id.title)).getText().toString());
        shadowOf(companies).performItemClick(1);
        assertEquals("anna-u-41d0e2", new Preferences_(login).token().get());

        // the company's one car shows as the list's row
        AppHarness.idleUntil(() -> current() instanceof FragmentPickVehicle
                && AppHarness.findText(login.findViewById(R.id.vehicle_list), "34-UT-56") != null);
        assertEquals(1, ((ListView) login.findViewById(R.id.vehicle_list)).getCount());
        shadowOf((ListView) login.findViewById(R.id.vehicle_list)).performItemClick(0);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("34-UT-56", LoginManager_.getInstance_(login).getCurrentCar().licensePlate);
    }

    @Test
    public void numberTheServerRefusesIsShownAsItsError() {
        ((EditText) login.findViewById(R.id.login_phonenumber)).setText("12");
        login.findViewById(R.id.login_button).performClick();
        AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error: invalid_phone"));
    }

    private Fragment current() {
        return login.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
