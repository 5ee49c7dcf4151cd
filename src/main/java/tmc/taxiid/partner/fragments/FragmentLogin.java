/*
 * Collects a phone number for login and asks the server to send a mobile validation for it. The
 * country comes from the SIM in onActivityCreated and can be changed through a flag dialog. The
 * number is rewritten to E.164 for that country when the field loses focus, when the country
 * changes and on submit. A successful request passes the submitted number to
 * NewLoginActivity.toVerify. The listeners set up in onCreateView read mRestService, mPref and
 * mCountry, which are only assigned in onActivityCreated, so they depend on that call having run
 * first.
 */
package tmc.taxiid.partner.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.squareup.picasso.Picasso;

import tmc.taxiid.partner.BaseFragment;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.activities.NewLoginActivity;
import tmc.taxiid.partner.adapters.FlagAdapter;
import tmc.taxiid.partner.data.jsonwrappers.MobileValidation;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.views.Messages;

public class FragmentLogin extends BaseFragment {

    private ViewGroup mRootView;
	private ViewGroup mFlagContainer;
	private AppCompatEditText mPhoneNumber;
	private TextView mInfoTitle;
	private TextView mInfo;
    private Button mLogin;
	/**
	 * Country as a lowercase ISO code, either from the SIM or from the chosen adapter item. It
	 * serves both as the flag drawable lookup key and as the parsing region in formatNumber.
	 */
	private String mCountry;
	private ImageView mFlag;
	/**
	 * Number as submitted, kept so the success callback passes exactly that text to toVerify.
	 */
	private String mNumber;
	private RestService mRestService;
	private SharedPreferences mPref;
	private FlagAdapter mFlagAdapter;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is built in onCreate so it already exists when onActivityCreated loads the
		// SIM country's flag.
		mFlagAdapter = new FlagAdapter(getActivity() , getActivity().getResources().getStringArray(R.array.countries));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_login_phone_number , container , false);
		mFlagContainer = (ViewGroup)mRootView.findViewById(R.id.login_flag_container);
		mPhoneNumber = (AppCompatEditText)mRootView.findViewById(R.id.login_phonenumber);
		mInfoTitle = (TextView)mRootView.findViewById(R.id.title);
		mInfo = (TextView)mRootView.findViewById(R.id.sub_title);
		mLogin = (Button)mRootView.findViewById(R.id.login_button);
		mFlag = (ImageView)mRootView.findViewById(R.id.login_country);
		mFlagContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity()).setAdapter(mFlagAdapter, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The chosen item is resolved to a drawable resource and loaded into the
						// flag view before it becomes the new country.
						Picasso.with(getActivity()).load(mFlagAdapter.getResId(mFlagAdapter.getItem(which), "drawable")).into(mFlag);
						mCountry = mFlagAdapter.getItem(which);
						// Existing text is reformatted for the newly chosen country, so the field
						// and mCountry stay in agreement.
						if(!mPhoneNumber.getText().toString().trim().isEmpty() && mPhoneNumber != null) {
							mPhoneNumber.setText(formatNumber(mPhoneNumber.getText().toString().trim()));
						}
					}
				}).show();
            }
        });
		mLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The field is overwritten with the formatted value first, so mNumber and the
                // request both carry the formatted text. If formatting fails, the typed text stays
                // and is sent as typed, for the server to judge.
                if(!mPhoneNumber.getText().toString().trim().isEmpty() && mPhoneNumber != null) {
                    mPhoneNumber.setText(formatNumber(mPhoneNumber.getText().toString().trim()));
                    mNumber = mPhoneNumber.getText().toString().trim();
                    // The language defaults to "en", and only a stored "nl" (in any case) switches
                    // it. A missing preference reads as "" and therefore stays "en".
                    String language = "en";

                    if(mPref.getString("language", "").equalsIgnoreCase("nl")) {
                        language = "nl";
                    }

                    mRestService.getMobileValidation(new RestService.RestResultListener<MobileValidation>() {
                        @Override
                        public void onRestSuccess(HttpResponse httpResponse, MobileValidation result) {
                            // The user may have left the screen before the answer came.
                            if (getActivity() == null) return;
                            // Logs the server's msg at error level under the tag "TEST".
                            Log.e("TEST", String.format("onRestSuccess: test \n%s", result.msg));
                            ((NewLoginActivity) getActivity()).toVerify(mNumber);
                        }

                        @Override
                        public void onRestFailure(HttpResponse httpResponse, MobileValidation result, RestService.RestFailure failure) {
                            if (getActivity() == null) return;
                            // Without an answer (no connection) there is no result to read; the
                            // app's message for the failure is shown instead.
                            if (result == null) {
                                Messages.error(getBaseActivity(), httpResponse, null, failure);
                                return;
                            }
                            // A server answer that reports failure is shown with its error and
                            // error_msg fields in a dialog that has only an OK button.
                            new AlertDialog.Builder(getActivity()).setPositiveButton(android.R.string.ok, null).setMessage(String.format("Error: %s\nmsg: %s", result.error, result.error_msg)).show();
                        }
                    }, mPhoneNumber.getText().toString().trim(), mPref.getString("registrationId", ""), language);

                }
            }
        });

		mPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					if(!mPhoneNumber.getText().toString().trim().isEmpty() && mPhoneNumber != null) {
						mPhoneNumber.setText(formatNumber(mPhoneNumber.getText().toString().trim()));
					}
				}
				
			}
		});
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mInfoTitle.setText(getString("login_info_title"));
		mInfo.setText(getString("login_info"));
		mLogin.setText(getString("scherm_inloggen_submit"));

		// getSimCountryIso gives a lowercase two-letter code, which matches the flag lookup and is
		// upper-cased only for parsing.
		TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // The REST service and preferences come from the host activity, so this fragment assumes
        // it is hosted by NewLoginActivity.
        mRestService = ((NewLoginActivity)getActivity()).getRestService();
        mPref = ((NewLoginActivity)getActivity()).getPreferences();
        mCountry = telephonyManager.getSimCountryIso();
        Picasso.with(getActivity()).load(mFlagAdapter.getResId(mCountry, "drawable")).into(mFlag);
    }

    @Override
	public void onResume() {
		super.onResume();
	}

    @Override
	public void onPause() {
		super.onPause();
	}

    @Override
	public void onDestroy() {
		super.onDestroy();
	}


    /**
     * Returns the E.164 form of the number, or the number as given when parsing fails or it is not
     * valid for mCountry, so the field keeps what the user typed.
     */
    private String formatNumber(String number) {
    	PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // libphonenumber expects an uppercase region code, so "nl" becomes "NL". With that
            // region, a typed "020 123 4567" parses as a Dutch number and formats as
            // "+31201234567".
            Phonenumber.PhoneNumber phoneNumber =  phoneUtil.parse(number, mCountry.toUpperCase());
            if(phoneUtil.isValidNumber(phoneNumber)) {
                return phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
            }
        } catch(NumberParseException e)
        {
            // Text that cannot be parsed at all, such as letters, is returned unchanged.
            return number;
        }
        // A number that parses but is not valid for the region also comes back as typed.
        return number;
    }
}
