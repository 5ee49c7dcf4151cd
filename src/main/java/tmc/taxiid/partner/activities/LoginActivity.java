/*
 * Screen where a partner logs in by entering a token. After the views are bound, onAfterViews
 * fills the labels with translated strings, prefills the token from preferences or the launching
 * intent and draws the triangle background. The login button, or a key release in the input, leads
 * to validateToken. validateToken pulls a hex run out of the input and asks mLoginManager to
 * validate it. On success it sets the poll service status to free and then calls onLoginSuccess,
 * which finishes with RESULT_OK. On failure it hides the "login" loader and calls onLoginFailed or
 * onNoInternet, which re-enable the button. validateToken can run off the UI thread, which is why
 * its dialog is posted with runOnUiThread.
 */
package tmc.taxiid.partner.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.DataListener;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.events.FinishActivityEvent;
import tmc.taxiid.partner.services.AppService;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.LoginManager;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.views.Messages;
import tmc.taxiid.partner.views.NavBarView;

public class LoginActivity
extends BaseActivity
{

    /**
     * The view fields stay null here until the subclass's onViewChanged assigns them, which
     * happens before onAfterViews is called.
     */
    EditText input;

    Button reg_button;
    TextView reg_description;
    TextView description;
    Button button;
    TextView mTokenForgot;
    ImageButton mBackButton;
    NavBarView mNavBar;
    View triangle;

    /**
     * mPref and mLoginManager are assigned by the subclass's init_ before the parent onCreate
     * runs.
     */
    Preferences_ mPref;

    LoginManager mLoginManager;

    /**
     * Matches the first run of 7 to 20 hex digits, ignoring case. For example, "Token: AB12cd34ef"
     * yields "AB12cd34ef", and a run of 25 hex digits yields its first 20.
     */
    Pattern pattern = Pattern.compile("([a-f0-9]{7,20})", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.UNICODE_CASE);

    void onRegisterButton(View v){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uses the stored language, or the device language when none is stored.
        String url = "http://m.partnerportal.example/partnersignup.htm?lang=" + mPref.language().getOr(LoginManager.getDeviceLang(getApplicationContext()));
        intent.setData(Uri.parse(url));
        startActivity(intent);

    }

    void onTokenForget(View v){
        // A result equal to the key itself means no translated url exists, so the default page for
        // the chosen language is opened instead.
        String url = getString("token_forgotten_url");
        // Fall back to the default page when no translated url is configured
        if("token_forgotten_url".equals(url)){
            url = "http://www.partnerportal.example/"+mPref.language().getOr(LoginManager.getDeviceLang(getApplicationContext()))+"/token%20vergeten.html";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    void onLoginButton(View v) {
        // Checking the enabled state turns a second tap during a login into a no-op; each outcome
        // handler enables the button again.
        if (v.isEnabled()) {
            v.setEnabled(false);

            getLoaderView().show(this, "login");
            validateToken();
        }
    }

    void openTokenDebug(){
        final String[] tokens = new String[]{"DEBUG_TOKEN_1", "DEBUG_TOKEN_2", "DEBUG_TOKEN_3", "DEBUG_TOKEN_4"};
        new AlertDialog.Builder(this).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tokens), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen entry replaces the input text, and the input gets a click.
                input.setText(tokens[which]);
                input.performClick();
            }
        }).show();

    }

    void onAfterViews() {
        mBackButton.setVisibility(View.GONE);

        String text = getString("scherm_inloggen_tokenvergeten_button");
        SpannableString spanString = new SpannableString(text);
        // Underlines the whole label so it reads as a link.
        spanString.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        mTokenForgot.setText(spanString);

        setTitle(getString("scherm_inloggen_titel"));
        mNavBar.setTitle(getString("scherm_inloggen_titel"));
        description.setText(getString("scherm_inloggen_helptekst"));
        button.setText(getString("scherm_inloggen_submit"));
        reg_description.setText(getString("scherm_inloggen_registreer_tekst"));
        reg_button.setText(getString("scherm_inloggen_registreer_button"));
        input.setHint(getString("scherm_inloggen_tokeninvoeren"));
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the key-up of a real key event starts validation. Editor actions that
                // arrive with a null event return false and keep their default handling.
                if(event!=null && event.getAction()==KeyEvent.ACTION_UP){
                    validateToken();
                    return true;
                }
                return false;
            }
        });

        // A stored previous token takes priority over the "previousToken" intent extra, and an
        // empty extra is ignored.
        if(mPref.previousToken().exists()){
            input.setText(mPref.previousToken().get());
        } else if(!TextUtils.isEmpty(getIntent().getStringExtra("previousToken"))){
            input.setText(getIntent().getStringExtra("previousToken"));
        }

        // 16dp converted to pixels: at density 2.0 this is 32px, so the triangle is 32 wide and 16
        // high.
        float size = 16*getResources().getDisplayMetrics().density;

        // Upward pointing triangle used as background of the triangle view
        Path path = new Path();
        // The apex is at the top centre and the base runs along y = size/2; the path closes back
        // at the apex.
        path.moveTo(size/2f, 0f);
        path.lineTo(size, size/2f);
        path.lineTo(0f, size/2f);
        path.lineTo(size/2f, 0f);
        path.close();
        path.setFillType(Path.FillType.WINDING);
        // The standard size matches the path bounds (size by size/2), so the shape scales to
        // whatever size the view has.
        PathShape pathShape = new PathShape(path, size, size/2f);

        ShapeDrawable shape = new ShapeDrawable(pathShape);
        shape.getPaint().setColor(getResources().getColor(R.color.blue_mid));

        triangle.setBackgroundDrawable(shape);

    }

    /**
     * Marks the result as cancelled and shows the message. This handler touches views, so the
     * subclass runs it on the main thread.
     */
    void onLoginFailed(String msg) {
        button.setEnabled(true);
        setResult(RESULT_CANCELED);
        Messages.error(this, msg);
    }

    void onNoInternet() {
        button.setEnabled(true);
        setResult(RESULT_CANCELED);
        Messages.error(this, "No internet connection!");
    }

    void onLoginSuccess() {
        // The login manager is switched to AVAILABLE before the activity finishes with RESULT_OK.
        mLoginManager.setMode(LoginManager.Mode.AVAILABLE);
        button.setEnabled(true);
        setResult(RESULT_OK);
        finish();
    }

    void validateToken() {

        try {
            String token = input.getText().toString();
            String trimmedToken = null;

            try {
                    Matcher matcher = pattern.matcher(token);
                    // When no hex run is found, the raw input is used instead, so validation still
                    // receives a value.
                    trimmedToken = token;

                    if(matcher.find()) {
                        trimmedToken = matcher.group(1);
                    }

            } catch (IllegalStateException ex) {
                // The dialog is posted to the UI thread because validateToken may be running in
                // the background. The button is enabled again only when the dialog's OK is
                // pressed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getLoaderView().hide("login");
                        new AlertDialog.Builder(LoginActivity.this).setMessage("Illegal token!!!")
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        input.findFocus();
                                        button.setEnabled(true);
                                    }
                                }).show();

                    }
                });
                return;
            }


            // trim strips the surrounding whitespace that the raw-input fallback may carry.
            boolean validated = mLoginManager.validateTokenThrowingException(this, trimmedToken.trim());
            if (validated) {
                getLoaderView().hide("login");
                // Both the success and the failure callback of the status update lead to
                // onLoginSuccess, so a failed update does not block the login. Without a poll
                // service, success is reported at once.
                if(AppService.getSharedInstance()!=null && AppService.getSharedInstance().getPollService()!=null)
                    AppService.getSharedInstance().getPollService().setStatus(PartnerPollRestResult.SystemStatusCode.free, new DataListener() {
                        @Override
                        public void onDataUpdateSuccess(Class<?> dataClass) {
                            onLoginSuccess();
                        }

                        @Override
                        public void onDataUpdateFailure(Class<?> dataClass, HttpResponse httpResult, RestResult restResult, RestService.RestFailure restFailure) {
                            onLoginSuccess();
                        }
                    });
                else {
                    onLoginSuccess();
                }
            } else {
                getLoaderView().hide("login");
                onLoginFailed("Login error");
            }

        } catch (LoginManager.LoginException ex) {
            getLoaderView().hide("login");
            // The exception message is treated as a string key and translated before it is shown.
            onLoginFailed(getString(ex.getMessage()));
        } catch (Exception ex) {
            getLoaderView().hide("login");
            // Any other exception is reported as having no internet connection.
            onNoInternet();
        }
    }
    @Override
    public void onBackPressed(){
        // Result code 1 is neither RESULT_OK (-1) nor RESULT_CANCELED (0). super is not called;
        // instead a FinishActivityEvent is posted on the default EventBus, so closing is left to
        // subscribers of that event.
        setResult(1);
        EventBus.getDefault().post(new FinishActivityEvent());
    }
}
