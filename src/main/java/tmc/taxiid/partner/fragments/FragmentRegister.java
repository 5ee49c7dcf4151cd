/*
 * Shows a registration form with name, gender, e-mail and phone fields. The phone field is
 * rewritten to E.164 when it loses focus, using the SIM country that onActivityCreated stores. The
 * register button has a click listener with no action, so nothing on this screen sends data
 * anywhere. formatNumber matches the one in FragmentLogin, but its region comes only from the SIM,
 * because this screen has no country picker.
 */
package tmc.taxiid.partner.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import tmc.taxiid.partner.BaseFragment;
import tmc.taxiid.partner.R;

public class FragmentRegister extends BaseFragment {

    ViewGroup mRootView;
    TextView mInfoTitle;
    TextView mInfo;
    AppCompatEditText mFirstName;
    /**
     * The gender choices are plain TextViews; no selection logic is attached to them here.
     */
    TextView mMale;
    TextView mFemale;
    AppCompatEditText mLastName;
    AppCompatEditText mEmail;
    AppCompatEditText mPhoneNumber;
    Button mRegister;
    /**
     * Lowercase SIM country code, read only by formatNumber.
     */
    private String mCountry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_register, container, false);
        mInfoTitle = (TextView) mRootView.findViewById(R.id.title);
        mInfo = (TextView) mRootView.findViewById(R.id.sub_title);
        mFirstName = (AppCompatEditText) mRootView.findViewById(R.id.first_name);
        mMale = (TextView) mRootView.findViewById(R.id.register_male);
        mFemale = (TextView) mRootView.findViewById(R.id.register_female);
        mLastName = (AppCompatEditText) mRootView.findViewById(R.id.register_lastname);
        mEmail = (AppCompatEditText) mRootView.findViewById(R.id.register_email);

        mPhoneNumber = (AppCompatEditText) mRootView.findViewById(R.id.register_phone_number);
        mRegister = (Button) mRootView.findViewById(R.id.register_button);

        mPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Formatting runs only when focus leaves the field, not on every keystroke, so the
                // cursor is not disturbed while typing.
                if (!hasFocus) {
                    // As in the other screens, the text is read before the null check on the
                    // field. An invalid number stays as typed.
                    if (!mPhoneNumber.getText().toString().trim().isEmpty() && mPhoneNumber != null) {
                        // Writing back the same text when formatting fails is harmless, because
                        // only focus changes trigger this listener.
                        mPhoneNumber.setText(formatNumber(mPhoneNumber.getText().toString().trim()));
                    }
                }

            }
        });

        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TODO: handle registration UI flow
            }
        });
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // This runs after onCreateView, so mCountry may be unset until here, but the focus
        // listener can only fire later, through user input.
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country is lowercase or empty; as in FragmentLogin, formatNumber upper-cases it
        // before parsing.
        mCountry = telephonyManager.getSimCountryIso();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Returns the E.164 form of the number, or the number as given when parsing fails or the
     * number is invalid for mCountry.
     */
    private String formatNumber(String number) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // With region "NL", an input of "020 123 4567" becomes "+31201234567". With an empty
            // SIM code, an input without a leading "+" has no region to parse against.
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, mCountry.toUpperCase());
            if (phoneUtil.isValidNumber(phoneNumber)) {
                return phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
            }
        } catch (NumberParseException e) {
            // Parse failures, such as text without digits or an unknown region without a "+"
            // prefix, return the input untouched.
            return number;
        }
        // The number parsed but is invalid for the region, such as one with too few digits, so it
        // is kept as typed.
        return number;
    }
}
