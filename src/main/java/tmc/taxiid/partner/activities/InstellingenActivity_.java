/*
 * Subclass that connects InstellingenActivity to its runtime objects. init_ creates the
 * preferences, driver data, REST and login objects and calls onAfterInject; each setContentView
 * then looks up the nav bar and list view and calls onAfterViews. The two showCarsDialog overrides
 * move the car lookup to a background executor and move the dialog back onto the main thread.
 * IntentBuilder_ starts this screen from a context or from either kind of fragment.
 */
package tmc.taxiid.partner.activities;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Car;
import tmc.taxiid.partner.data.Driver_;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.services.RestService_;
import tmc.taxiid.partner.views.NavBarView;

public final class InstellingenActivity_ extends InstellingenActivity
        implements OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_'s registerOnViewChangedListener attach this activity to this
        // instance's notifier; the previous notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        // This triggers onViewChanged, so onAfterViews runs only now, when the views exist and the
        // fields from init_ are set.
        setContentView(R.layout.activity_instellingen);
    }

    private void init_(Bundle savedInstanceState) {
        mDriver = new Driver_(this);
        mPreferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mRestService = RestService_.getInstance_(this);
        mLoginManager = LoginManager_.getInstance_(this);
        onAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change runs onViewChanged again, so a second setContentView call would
        // rebuild the settings list and its adapter.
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

    public static InstellingenActivity_.IntentBuilder_ intent(Context context) {
        return new InstellingenActivity_.IntentBuilder_(context);
    }

    public static InstellingenActivity_.IntentBuilder_ intent(
            Fragment fragment) {
        return new InstellingenActivity_.IntentBuilder_(fragment);
    }

    public static InstellingenActivity_.IntentBuilder_ intent(
            android.support.v4.app.Fragment fragment) {
        return new InstellingenActivity_.IntentBuilder_(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on SDK levels below 5 is the back key routed by hand to onBackPressed.
        if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mNavBar = (NavBarView) hasViews.findViewById(R.id.navbar);
        mListView = (ListView) hasViews.findViewById(R.id.listView);
        onAfterViews();
    }

    @Override
    public void showCarsDialog(final List<Car> cars) {
        // Posting to a handler on the main looper lets the background car lookup show its dialog
        // on the UI thread.
        handler_.post(new Runnable() {
            public void run() {
                InstellingenActivity_.super.showCarsDialog(cars);
            }
        });
    }

    @Override
    public void showCarsDialog() {
        // super.showCarsDialog() runs on a background thread and calls showCarsDialog(cars), which
        // resolves to the override above and returns to the main thread.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    InstellingenActivity_.super.showCarsDialog();
                } catch (Throwable e) {
                    // A throw in the background task is handed to the default uncaught-exception
                    // handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends org.androidannotations.api.builder.ActivityIntentBuilder<InstellingenActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, InstellingenActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), InstellingenActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), InstellingenActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * When a fragment was given, the result goes to that fragment's onActivityResult; the
         * support fragment is checked first, otherwise the activity context starts it.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
