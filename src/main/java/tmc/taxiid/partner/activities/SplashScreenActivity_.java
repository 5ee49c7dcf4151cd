/*
 * Fills in the splash activity's dependencies and threading. init_ sets the services, preferences
 * and download manager, and reads the start-index extra, before the parent's onCreate runs, so
 * they are in place when onPostCreate starts the sequence. startSequence is moved to a background
 * executor under the serial "sequence", while showLogin and showCarList are posted to the main
 * looper. Results with request codes 10 and 9 go to loginReturn and settingsReturn. IntentBuilder_
 * builds intents for the activity from a context or either kind of fragment, and can set the start
 * index.
 */
package tmc.taxiid.partner.activities;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Car;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.services.RestService_;

public final class SplashScreenActivity_
    extends SplashScreenActivity
{


    /**
     * Extra key read into startSequenceStartIndex.
     */
    public final static String START_SEQUENCE_START_INDEX_EXTRA = "startSequenceStartIndex";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler used to bring dialog and activity launches back from the background
     * sequence onto the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is swapped in while init_ and the parent's onCreate run, then
        // the previous one is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_splash);
    }

    private void init_(Bundle savedInstanceState) {
        mPreferences = new Preferences_(this);
        mDownloadManager = ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE));
        mDataService = DataService_.getInstance_(this);
        mRestService = RestService_.getInstance_(this);
        mLoginManager = LoginManager_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Tells registered listeners the views changed, so they can look them up through
        // findViewById after each layout change.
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

    public static SplashScreenActivity_.IntentBuilder_ intent(Context context) {
        return new SplashScreenActivity_.IntentBuilder_(context);
    }

    public static SplashScreenActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SplashScreenActivity_.IntentBuilder_(fragment);
    }

    public static SplashScreenActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SplashScreenActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key handling is only forwarded by hand when SdkVersionHelper.getSdkInt() returns below 5; a repeated
        // press is ignored.
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The index is changed only when the key is present, so an intent without it keeps the current
     * value.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(START_SEQUENCE_START_INDEX_EXTRA)) {
                startSequenceStartIndex = extras_.getInt(START_SEQUENCE_START_INDEX_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so that a new intent can change the start index.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 10 (login) and 9 (settings) are handled; other codes do nothing
        // beyond the parent's handling.
        switch (requestCode) {
            case 10:
                loginReturn(resultCode);
                break;
            case 9:
                settingsReturn(resultCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void showLogin() {
        // Posted to the main thread because startSequence, which calls this, runs as a background
        // task.
        handler_ .post(new Runnable() {


            @Override
            public void run() {
                SplashScreenActivity_ .super.showLogin();
            }
        });
    }

    @Override
    public void showCarList(final List<Car> cars) {
        handler_ .post(new Runnable() {


            @Override
            public void run() {
                SplashScreenActivity_ .super.showCarList(cars);
            }
        });
    }

    @Override
    public void startSequence(final int stepNumber) {
        // Tasks that share the serial "sequence" run one after another, so two startSequence calls
        // do not overlap. Any Throwable from a run is passed to the default uncaught-exception
        // handler.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "sequence") {


            @Override
            public void execute() {
                try {
                    SplashScreenActivity_.super.startSequence(stepNumber);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends org.androidannotations.api.builder.ActivityIntentBuilder<SplashScreenActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SplashScreenActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SplashScreenActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SplashScreenActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A support fragment is preferred, then a platform fragment, then the context, so the
            // result returns to whichever one started the activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ == null) {
                    super.startForResult(requestCode);
                } else {
                    fragment_.startActivityForResult(intent, requestCode);
                }
            }
        }

        /**
         * Sets the step the new splash screen begins its sequence at.
         */
        public SplashScreenActivity_.IntentBuilder_ startSequenceStartIndex(int startSequenceStartIndex) {
            return super.extra(START_SEQUENCE_START_INDEX_EXTRA, startSequenceStartIndex);
        }

    }

}
