/*
 * Drives the phone-number login of NewLoginActivity against a backend rule that starts with an
 * empty token. openLogin sets the SIM country before building the activity, so typed numbers are
 * rewritten in international form. The screen swaps step fragments (verify, pick company, pick
 * vehicle) in its fragment_container. Because each step waits on a background request, the tests
 * poll current() through AppHarness.idleUntil until the expected fragment appears. The SMS code is
 * read back from the test server, and the wrong code is derived from it.
 */
package tmc.taxiid.partner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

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

    /**
     * An empty token: no driver is signed in when the login screen opens.
     */
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend("", false);
    /**
     * Kept so that one test can drive the activity through pause, stop and destroy.
     */
    private ActivityController<NewLoginActivity> controller;
    private NewLoginActivity login;

    @Before
    public void openLogin() {
        // a phone with a Dutch SIM: numbers are read as Dutch
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("nl");
        // setup runs the lifecycle through resume, so the views exist for findViewById.
        controller = Robolectric.buildActivity(NewLoginActivity.class).setup();
        login = controller.get();
    }

    @Test
    public void numberCodeCompanyAndVehicleLogIn() {
        // Anna de Vries drives for two companies under one number
        ((EditText) login.findViewById(R.id.login_phonenumber)).setText("06 1234 5001");
        // The click rewrites the number in the field itself, from the local form to the
        // international one checked next.
        login.findViewById(R.id.login_button).performClick();
        assertEquals("+31612345001", ((EditText) login.findViewById(R.id.login_phonenumber)).getText().toString());
        // The verify step only appears after the server answers, so the test waits instead of
        // asserting at once.
        AppHarness.idleUntil(() -> current() instanceof FragmentVerify);
        assertEquals("+31612345001", ((TextView) login.findViewById(R.id.phone_number)).getText().toString());

        // a wrong code is told about; the right one then goes on
        String code = backend.server.smsCode("+31612345001");
        ((EditText) login.findViewById(R.id.verify_token)).setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        // Entering the code with no button click is enough to start the check. The wrong code is
        // the right one plus one, wrapped and kept at four digits: "0042" gives 43, shown as
        // "0043"; "9999" gives 10000 % 10000 = 0, shown as "0000". It therefore always differs
        // from the real code.
        AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The expected text is looked up by key through the activity, so it matches whatever
        // language the screen uses.
        assertEquals(login.getString("error_message_invalid_code"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) login.findViewById(R.id.verify_token)).setText(code);
        // The right code leads to the company step; the number belongs to two companies, hence two
        // rows.
        AppHarness.idleUntil(() -> current() instanceof FragmentPickCompany);
        ListView companies = (ListView) login.findViewById(R.id.company_list);
        assertEquals(2, companies.getCount());
        // getView with a null convertView builds row 1 fresh, so its title can be read without
        // relying on laid-out children.
        assertEquals("Utrecht Taxi", ((TextView) companies.getAdapter().getView(1, null, companies).findViewById(R.id.title)).getText().toString());
        // Choosing a company stores that company's driver token in the preferences at once, before
        // the vehicle step.
        shadowOf(companies).performItemClick(1);
        assertEquals("anna-u-41d0e2", new Preferences_(login).token().get());

        // the company's one car shows as the list's row
        AppHarness.idleUntil(() -> current() instanceof FragmentPickVehicle
                && AppHarness.findText(login.findViewById(R.id.vehicle_list), "34-UT-56") != null);
        // The wait above matches the plate text because the fragment can appear before its cars
        // are loaded.
        assertEquals(1, ((ListView) login.findViewById(R.id.vehicle_list)).getCount());
        shadowOf((ListView) login.findViewById(R.id.vehicle_list)).performItemClick(0);
        // Picking the car ends the screen with RESULT_OK and makes it LoginManager_'s current car.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("34-UT-56", LoginManager_.getInstance_(login).getCurrentCar().licensePlate);
    }

    @Test
    public void numberTheServerRefusesIsShownAsItsError() {
        EditText number = (EditText) login.findViewById(R.id.login_phonenumber);
        number.setText("12");
        // leaving the field and the login keep a number that is not one as typed
        number.getOnFocusChangeListener().onFocusChange(number, false);
        // Losing focus leaves a number this short as it was typed.
        assertEquals("12", number.getText().toString());
        login.findViewById(R.id.login_button).performClick();
        assertEquals("12", number.getText().toString());
        // The server refuses the number; the dialog text starts with "Error: " followed by the
        // server's error code.
        AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error: invalid_phone"));
    }

    @Test
    public void codeWhoseAnswerComesAfterTheScreenClosedIsDropped() {
        ((EditText) login.findViewById(R.id.login_phonenumber)).setText("06 1234 5001");
        login.findViewById(R.id.login_button).performClick();
        AppHarness.idleUntil(() -> current() instanceof FragmentVerify);
        ((EditText) login.findViewById(R.id.verify_token)).setText(backend.server.smsCode("+31612345001"));
        // The screen is destroyed while the code check may still be running in the background.
        controller.pause().stop().destroy();
        // the answer reaches the main thread after the screen is gone
        AppHarness.idleUntil(() -> ReflectionHelpers.<List<?>>getStaticField(BackgroundExecutor.class, "tasks").isEmpty());
        // Running the main looper delivers that result to the destroyed screen; the test passes as
        // long as nothing throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickVehicleAsksOnlyForTheVehicle() {
        // Anna de Vries is logged in for Utrecht Taxi
        new Preferences_(login).token().put("anna-u-41d0e2");
        // The stored token stands for a session that already exists. The pickVehicle extra opens
        // the screen straight at the vehicle step, without the number, code and company steps.
        login = Robolectric.buildActivity(NewLoginActivity.class, new Intent(login, NewLoginActivity.class).putExtra("pickVehicle", true)).setup().get();
        AppHarness.idleUntil(() -> current() instanceof FragmentPickVehicle
                && AppHarness.findText(login.findViewById(R.id.vehicle_list), "34-UT-56") != null);
    }

    private Fragment current() {
        // The step fragment currently shown; null before the first one is added.
        return login.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
