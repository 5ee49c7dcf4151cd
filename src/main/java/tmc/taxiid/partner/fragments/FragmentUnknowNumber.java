/*
 * Asks for an e-mail address when the entered phone number is not known. A tap sends the phone
 * number, the trimmed e-mail, the stored "hash" and the language to getEmailValidation. The answer
 * picks the next step: a current driver account with a sent validation mail goes to toKnownEmail,
 * and a new driver account goes to toRegister. Any other answer leaves the user on this screen.
 * The click handler needs mRestService and mPref, which are assigned in onActivityCreated after
 * onCreateView has run.
 */
package tmc.taxiid.partner.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import tmc.taxiid.partner.BaseFragment;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.activities.NewLoginActivity;
import tmc.taxiid.partner.data.jsonwrappers.EmailValidation;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.views.Messages;

public class FragmentUnknowNumber extends BaseFragment {

    ViewGroup mRootView;
    TextView mInfoTitle;
    TextView mInfoText;
    TextView mLoginInfoTitle;
    TextView mLoginInfo;
    /**
     * Phone number handed over in the "phoneNumber" argument and forwarded unchanged in the
     * request.
     */
    String mPhoneNumber;
    AppCompatEditText mEmailView;
    Button mLogin;
    SharedPreferences mPref;

    /**
     * The e-mail is kept in a field so the callback passes the exact submitted value to
     * toKnownEmail, even if the text box is edited meanwhile.
     */
    String mEmail;
    RestService mRestService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the activity is finishing, the service and preferences stay unset and no request is
        // expected from this screen.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if(this.getArguments() != null) {
            // Without arguments, mPhoneNumber stays null and is sent as null.
            mPhoneNumber = this.getArguments().getString("phoneNumber");
        }
        // Both references come from the host activity, so this fragment must be hosted by
        // NewLoginActivity.
        mRestService = ((NewLoginActivity) getActivity()).getRestService();
        mPref = ((NewLoginActivity) getActivity()).getPreferences();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_unknown_phone_number, container, false);
        mInfoTitle = (TextView) mRootView.findViewById(R.id.title);
        mInfoText = (TextView) mRootView.findViewById(R.id.sub_title);
        mEmailView = (AppCompatEditText) mRootView.findViewById(R.id.email);
        mLogin = (Button) mRootView.findViewById(R.id.login_button);
        mLoginInfoTitle = (TextView) mRootView.findViewById(R.id.login_info_title);
        mLoginInfo = (TextView) mRootView.findViewById(R.id.login_info);

        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEmail = mEmailView.getText().toString().trim();
                mRestService.getEmailValidation(new RestService.RestResultListener<EmailValidation>() {
                    @Override
                    public void onRestSuccess(HttpResponse httpResponse, EmailValidation result) {
                        // The user may have left the screen before the answer came.
                        if (getActivity() == null) return;
                        // Both conditions must hold for an existing account.
                        // "currentDriverAccount" without a sent mail matches neither branch and
                        // leads nowhere. Comparing from the literal also keeps a null validation
                        // type from throwing.
                        if (result.emailValidationSend() && "currentDriverAccount".equals(result.getValidationType())) {
                            ((NewLoginActivity) getActivity()).toKnownEmail(mEmail);
                        } else if ("newDriverAccount".equals(result.getValidationType())) {
                            ((NewLoginActivity) getActivity()).toRegister();
                        }
                    }

                    @Override
                    public void onRestFailure(HttpResponse httpResponse, EmailValidation result, RestService.RestFailure failure) {
                        if (getActivity() == null) return;
                        // The result is passed even when it may be absent, and Messages.error
                        // chooses what to show from the response, result and failure kind.
                        Messages.error(getBaseActivity(), httpResponse, result, failure);
                    }
                }, mPhoneNumber, mEmail, mPref.getString("hash", ""), mPref.getString("language", "en"));
            }
        });
        return mRootView;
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
}
