/*
 * Runs a multi-step login flow by swapping support fragments into fragment_container. onCreate
 * inflates the layout, caches the fragment manager, the rest service, shared preferences and the
 * login manager. It then shows either the vehicle picker, when the intent's "pickVehicle" extra is
 * true, or the login fragment. Each public to… method replaces the current fragment and passes its
 * data in an argument Bundle. Only company selection is added to the back stack. getHash derives
 * an MD5 value from the stored registration id, a phone number and a timestamp, and also saves it
 * to preferences.
 */
package tmc.taxiid.partner.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.jsonwrappers.DriverRestResult;
import tmc.taxiid.partner.fragments.FragmentEmailInUse;
import tmc.taxiid.partner.fragments.FragmentLogin;
import tmc.taxiid.partner.fragments.FragmentPickCompany;
import tmc.taxiid.partner.fragments.FragmentPickVehicle;
import tmc.taxiid.partner.fragments.FragmentUnknowNumber;
import tmc.taxiid.partner.fragments.FragmentVerify;
import tmc.taxiid.partner.services.LoginManager;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.services.RestService_;
import tmc.taxiid.partner.views.NavBarView;

public class NewLoginActivity extends BaseActivity {
    private SharedPreferences mPref;
    private LoginManager mLoginManager;
    private RestService mRestService;
    private FragmentManager mFragmentManager;
    private NavBarView mNavBar;

    private ViewGroup mFragmentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);

        mFragmentContainer = (ViewGroup) findViewById(R.id.fragment_container);
        mNavBar = (NavBarView)findViewById(R.id.navBar);

		mFragmentManager = getSupportFragmentManager();

		// The getters create on first use; both fields are still null here, so these calls are
		// where the objects are made.
		mRestService = getRestService();

		mPref = getPreferences();

		mLoginManager = LoginManager_.getInstance_(this);

		// The extra defaults to false, so the login fragment is shown unless the caller asks for
		// the vehicle picker.
		if(getIntent().getBooleanExtra("pickVehicle", false))
			toVehicle();
		else
			toLogin();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void toLogin() {
		FragmentLogin loginFragment = new FragmentLogin();
		mFragmentManager
		.beginTransaction()
		.replace(R.id.fragment_container, loginFragment, "loginFragement")
		.commit();
		// The back button is hidden for login and verify and shown only for company selection, the
		// one step that is on the back stack.
		mNavBar.setBackButton(false);
		mNavBar.setTitle(getString("login_titel"));
	}

    public void toVerify (String number) {
		FragmentVerify verifyFragment = new FragmentVerify();
		Bundle bundle = new Bundle();
		// A null number leaves the "phonenumber" argument out of the bundle. Its key differs in
		// case from the "phoneNumber" key used by toUnknownNumber.
		if(number != null){
			bundle.putString("phonenumber", number);
		}
		verifyFragment.setArguments(bundle);
		mFragmentManager
		.beginTransaction()
		.replace(R.id.fragment_container, verifyFragment, "verifyFragment")
		.commit();
		mNavBar.setBackButton(false);

	}

    public void toUnknownNumber(String number){
		FragmentUnknowNumber unknownNumberFragment = new FragmentUnknowNumber();
		Bundle bundle = new Bundle();
		bundle.putString("phoneNumber", number);
		unknownNumberFragment.setArguments(bundle);
		mFragmentManager
		.beginTransaction()
		.replace(R.id.fragment_container, unknownNumberFragment, "unknownNumberFragment")
		.commit();
	}

    public void toKnownEmail(String email){
		FragmentEmailInUse emailInUseFragment = new FragmentEmailInUse();
		Bundle bundle = new Bundle();
		bundle.putString("email", email);
		emailInUseFragment.setArguments(bundle);
		mFragmentManager
		.beginTransaction()
		.replace(R.id.fragment_container, emailInUseFragment, "emailInUseFragment")
		.commit();
	}

    public void toValidateEmail(){
		// Uses the same fragment class as toKnownEmail, but with an empty bundle (no "email"
		// argument) and the tag "emailValidate".
		FragmentEmailInUse fragmentValidateMail = new FragmentEmailInUse();
		Bundle bundle = new Bundle();
		fragmentValidateMail.setArguments(bundle);

		mFragmentManager
		.beginTransaction()
		.replace(R.id.fragment_container, fragmentValidateMail, "emailValidate")
		.commit();
	}

    public void toRegister(){

	}

    public void toVehicle(){
		FragmentPickVehicle pickVehicleFragment = new FragmentPickVehicle();
		mFragmentManager
		.beginTransaction()
		.replace(R.id.fragment_container, pickVehicleFragment, "pickVehicleFragment")
		.commit();

	}

    public void toRegisterVehicle (){

	}

    public void toCompanySelection(ArrayList<DriverRestResult> availableTokens) {
		FragmentPickCompany pickCompanyFragment = new FragmentPickCompany();
		Bundle bundle = new Bundle();
		// The list is stored as Serializable, so its DriverRestResult elements must be
		// serializable when the bundle is saved.
		bundle.putSerializable("availableTokens", availableTokens);
		pickCompanyFragment.setArguments(bundle);
		mFragmentManager
		.beginTransaction()
		.replace(R.id.fragment_container, pickCompanyFragment, "pickCompanyFragment")
		.addToBackStack("pickCompanyFragment")
		.commit();
		mNavBar.setBackButton(true);
	}

    /**
     * Creates the service on the first call and returns the same instance afterwards.
     */
    public RestService getRestService() {
		if (mRestService != null) {
			return mRestService;
		} else {
			mRestService = RestService_.getInstance_(this);
			return mRestService;
		}
	}

    public SharedPreferences getPreferences() {
		if (mPref != null)
			return mPref;
		else {
			// Opens the app-private "Preferences" file once and caches it.
			mPref = this.getSharedPreferences("Preferences", MODE_PRIVATE);
			return mPref;
		}
	}

	/**
	 * Returns the lowercase 32-hex-digit MD5 of the registration id, separator, phone number,
	 * separator and timestamp. When no registrationId is stored, it uses an empty string in its
	 * place. The result is also saved under "hash". If MD5 or UTF-8 is unavailable, it returns
	 * null and saves nothing.
	 */
	public String getHash(String phonenumber, String timestamp){

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			String hashString = getPreferences().getString("registrationId", "") + "HASH_SALT_PLACEHOLDER" + phonenumber + "HASH_SALT_PLACEHOLDER" + timestamp;
			md.update(hashString.getBytes("UTF-8"));
			byte[] digest = md.digest();
			// Signum 1 keeps the value positive so that toString has no minus sign. Leading zero
			// nibbles are dropped, though: a digest that starts with byte 0x0a gives 31 digits.
			BigInteger bigInt = new BigInteger(1,digest);
			String hashtext = bigInt.toString(16);
			// Zero pad to the full 32 hex chars of an MD5 digest
			while(hashtext.length() < 32 ){
			  hashtext = "0"+hashtext;
			}

			// commit writes synchronously on the calling thread before the hash is returned.
			getPreferences().edit().putString("hash", hashtext).commit();
			return hashtext;

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}


		return null;

	}
	public LoginManager getLoginManager() {
		
		// Set in onCreate, so this is null if called before it.
		return mLoginManager;
	}

}
