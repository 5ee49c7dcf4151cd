/*
 * Lets the user type the verification code sent to a phone number during login, and submits it as
 * soon as the entry reaches the configured length. The hosting activity must be a
 * NewLoginActivity. onActivityCreated takes the phone number from the "phonenumber" argument and
 * the REST service from that activity, and the text watcher later asks the activity for a hash of
 * number and token. The server's answer decides which step the activity shows next: the
 * unknown-number path or company selection.
 */
package tmc.taxiid.partner.fragments;

import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tmc.taxiid.partner.BaseFragment;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.activities.NewLoginActivity;
import tmc.taxiid.partner.data.jsonwrappers.PhoneValidation;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.views.Messages;

public class FragmentVerify extends BaseFragment{

    ViewGroup mRootView;
    TextView mInfoTitle;
    TextView mInfoText;
    TextView mPhoneNumberView;
    AppCompatEditText mVerifyToken;
    TextView mResendToken;
    /**
     * Read from the arguments in onActivityCreated; stays null when no "phonenumber" argument was
     * passed.
     */
    String mPhoneNumber;
    TextView mLoginInfoTitle;
    TextView mLoginInfo;
    /**
     * Taken from the host activity in onActivityCreated; the text watcher relies on it being set
     * by the time the user types.
     */
    private RestService mRestService;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {


        super.onDestroy();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = (ViewGroup)inflater.inflate(R.layout.fragment_verify_phone_number, container, false);

        mInfoTitle = (TextView)mRootView.findViewById(R.id.title);
        mInfoText = (TextView)mRootView.findViewById(R.id.sub_title);
        mPhoneNumberView = (TextView)mRootView.findViewById(R.id.phone_number);
        mVerifyToken = (AppCompatEditText)mRootView.findViewById(R.id.verify_token);
        mResendToken = (TextView)mRootView.findViewById(R.id.resend_token);
        mLoginInfoTitle = (TextView)mRootView.findViewById(R.id.login_info_title);
        mLoginInfo = (TextView)mRootView.findViewById(R.id.login_info);



        mVerifyToken.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String token = s.toString().trim();
                // Length is checked on the untrimmed text, while the trimmed token is what gets
                // sent. With a configured length of 6, typing the sixth character sends a request,
                // and deleting then retyping one character sends another.
                if(s.length() == getActivity().getResources().getInteger(R.integer.verify_token_length)){

                    String hash = ((NewLoginActivity)getActivity()).getHash(mPhoneNumber, token);

                    // The request carries number, token and hash; its outcome arrives later
                    // through this listener, not as a return value.
                    mRestService.validateVallidationCode(new RestService.RestResultListener<PhoneValidation>() {
                        @Override
                        public void onRestSuccess(HttpResponse restResponse, PhoneValidation response) {

                            // The user may have left the screen before the answer came.
                            if (getActivity() == null) return;
                            // The email step takes priority over tokens. A null response, or one
                            // with neither the email step nor available tokens, leaves the screen
                            // as it is with no message.
                            if(response != null && response.startEmailValidation()){
                                ((NewLoginActivity)getActivity()).toUnknownNumber(mPhoneNumber);
                            }
                            else if(response != null && !response.startEmailValidation() && response.getAvailableTokens() != null){
                                ((NewLoginActivity)getActivity()).toCompanySelection(response.getAvailableTokens());
                            }


                        }

                        @Override
                        public void onRestFailure(HttpResponse restResponse, PhoneValidation response, RestService.RestFailure failure) {
                            // Failures are logged and shown; the user stays on this screen with the
                            // token still entered.
                            Log.e("test","onRestFailure: he kutjes");
                            if (getActivity() == null) return;
                            Messages.error(getBaseActivity(), restResponse, response, failure);
                        }
                    }, mPhoneNumber, token, hash);
                }

            }
        });

        mResendToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });


        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {

        super.onActivityCreated(bundle);


        // Setup is skipped while the activity is finishing, which also leaves mRestService unset.
        if(getActivity()!= null && !getActivity().isFinishing()){

            if(getArguments()!=null && getArguments().getString("phonenumber")!=null){
                mPhoneNumber = getArguments().getString("phonenumber");
            }

            mRestService = ((NewLoginActivity)getActivity()).getRestService();
            // Texts are looked up by key through the base fragment's getString(String), not by
            // resource id.
            mInfoTitle.setText(getString("validate_phone_info_title"));
            mInfoText.setText(getString("validate_phone_info"));
            mPhoneNumberView.setText(mPhoneNumber);
        }
    }
}
