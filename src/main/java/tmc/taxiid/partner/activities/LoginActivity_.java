/*
 * Adds dependencies, view binding, click wiring and thread hand-offs around LoginActivity.
 * onCreate uses the same order as the other activities: install the notifier, run init_, run the
 * parent onCreate, restore the notifier, then inflate activity_login. setContentView triggers
 * onViewChanged, which binds nine views, attaches four click listeners and calls onAfterViews.
 * validateToken is moved onto BackgroundExecutor, while onLoginFailed, onNoInternet and
 * onLoginSuccess are posted to the main looper. As a result, the token check runs off the UI
 * thread and its outcome updates the views on it.
 */
package tmc.taxiid.partner.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.views.NavBarView;

public final class LoginActivity_
    extends LoginActivity
    implements OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whatever thread
     * posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier must be current while init_ registers this listener, and it is restored
        // once the parent onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating last means onAfterViews can already use mPref and mLoginManager.
        setContentView(tmc.taxiid.partner.R.layout.activity_login);
    }

    private void init_(Bundle savedInstanceState) {
        mPref = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mLoginManager = LoginManager_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // This triggers onViewChanged, which binds the fields and runs onAfterViews, after each
        // content change.
        onViewChangedNotifier_.notifyViewChanged(this::findViewById);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this::findViewById);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this::findViewById);
    }

    /**
     * The fragment factories keep the fragment so that startForResult returns the result to it.
     */
    public static LoginActivity_.IntentBuilder_ intent(Context context) {
        return new LoginActivity_.IntentBuilder_(context);
    }

    public static LoginActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new LoginActivity_.IntentBuilder_(fragment);
    }

    public static LoginActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new LoginActivity_.IntentBuilder_(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Older platform versions need the back key forwarded by hand
        if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5 && (keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null; the listeners below are attached only to views that
        // were found.
        reg_button = ((Button) hasViews.findViewById(tmc.taxiid.partner.R.id.inloggen_register_button));
        triangle = hasViews.findViewById(tmc.taxiid.partner.R.id.triangle);
        mBackButton = ((ImageButton) hasViews.findViewById(tmc.taxiid.partner.R.id.back));
        description = ((TextView) hasViews.findViewById(tmc.taxiid.partner.R.id.inloggen_description));
        mNavBar = ((NavBarView) hasViews.findViewById(tmc.taxiid.partner.R.id.navBar));
        mTokenForgot = ((TextView) hasViews.findViewById(tmc.taxiid.partner.R.id.text_token_vergeten));
        reg_description = ((TextView) hasViews.findViewById(tmc.taxiid.partner.R.id.inloggen_register_description));
        button = ((Button) hasViews.findViewById(tmc.taxiid.partner.R.id.inloggen_button));
        input = ((EditText) hasViews.findViewById(tmc.taxiid.partner.R.id.inloggen_input));
        {
            if (reg_button!= null) {
                reg_button.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.onRegisterButton(view);
                    }

                }
                );
            }
        }
        {
            if (button!= null) {
                button.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.onLoginButton(view);
                    }

                }
                );
            }
        }
        {
            if (mTokenForgot!= null) {
                mTokenForgot.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.onTokenForget(view);
                    }

                }
                );
            }
        }
        {
            // The debug view is looked up only to attach its listener and is not kept in a field.
            View view = hasViews.findViewById(tmc.taxiid.partner.R.id.tokens_debug);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.openTokenDebug();
                    }

                }
                );
            }
        }
        // onAfterViews uses mBackButton, mTokenForgot, mNavBar and the other fields without null
        // checks, so those ids have to exist in activity_login.
        onAfterViews();
    }

    @Override
    public void onLoginFailed(final String msg) {
        // Posting queues the parent handler on the main thread even when the caller is already
        // there, so it runs after the current message finishes.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.onLoginFailed(msg);
            }

        }
        );
    }

    @Override
    public void onNoInternet() {
        // Moves the "no internet" feedback onto the UI thread because the background validation
        // calls it.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.onNoInternet();
            }

        }
        );
    }

    @Override
    public void onLoginSuccess() {
        // Moves finish and setResult onto the UI thread; the background validation and the
        // poll-service callbacks both call this method.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.onLoginSuccess();
            }

        }
        );
    }

    @Override
    public void validateToken() {
        // Queues the parent's validateToken on BackgroundExecutor, so the login request no longer
        // blocks the UI thread; its results come back through handler_.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginActivity_.super.validateToken();
                } catch (Throwable e) {
                    // Any throwable goes to the default uncaught-exception handler, as it would
                    // for a crash on this thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends org.androidannotations.api.builder.ActivityIntentBuilder<LoginActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment must be attached, because the context is taken from its host activity.
            super(fragment.getActivity(), LoginActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LoginActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A support fragment is preferred, then a platform fragment, and otherwise the context
            // starts the activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode);
                } else {
                    super.startForResult(requestCode);
                }
            }
        }

    }

}
