/*
 * Adds the wiring around ChangeDriverActivity using the AndroidAnnotations helpers. onCreate makes
 * this activity's notifier the current one, runs init_ to fill the preference, driver and service
 * fields, read rit_id and call onAfterInject, and only then runs the superclass onCreate. It then
 * restores the previous notifier and sets the layout, which triggers onViewChanged. IntentBuilder_
 * builds the launching intent with the ride id and starts it from a context, a framework fragment
 * or a support fragment.
 */
package tmc.taxiid.partner.activities.main;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Driver_;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.services.RestService_;
import tmc.taxiid.partner.views.NavBarView;

/**
 * Subclass that injects the services and the rit_id extra, looks the ride up, and then shows the
 * new ride layout, whose nav bar it binds before onAfterViews adds the taxi choice.
 */
public final class ChangeDriverActivity_
    extends ChangeDriverActivity
    implements OnViewChangedListener
{

    /**
     * The same key is written by IntentBuilder_.rit_id and read by injectExtras_, so the two sides
     * agree on it.
     */
    public static final String RIT_ID_EXTRA = "rit_id";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, registerOnViewChangedListener in init_ adds this
        // activity to it; restoring the previous one afterwards keeps objects created later from
        // registering here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after init_, so ChangeDriverActivity's onCreate already sees the services and
        // rit_id.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout notifies the listener, so onAfterViews runs at the end of onCreate,
        // after onAfterInject.
        setContentView(R.layout.activity_nieuwe_rit);
    }

    private void init_(Bundle savedInstanceState) {
        mPref = new Preferences_(this);
        mDriver = new Driver_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mLoginManager = LoginManager_.getInstance_(this);
        mDataService = DataService_.getInstance_(this);
        mRestService = RestService_.getInstance_(this);
        injectExtras_();
        onAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant binds mNavBar again and calls onAfterViews again, so setting
        // the content twice runs onAfterViews twice.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 the back key is sent to onBackPressed here, since the platform only calls
        // onBackPressed itself from SDK 5 on; the key still goes on to super.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A layout without a navbar view leaves mNavBar null.
        mNavBar = ((NavBarView) hasViews.findViewById(R.id.navbar));
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            // rit_id changes only when the extra is present; otherwise it keeps the value it
            // already had.
            if (extras_.containsKey(RIT_ID_EXTRA)) {
                rit_id = extras_.getLong(RIT_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        // Reading the extras again lets a new intent replace rit_id; onAfterInject and
        // onAfterViews are not run again.
        super.setIntent(intent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChangeDriverActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ChangeDriverActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ChangeDriverActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * A support fragment is preferred, then a framework fragment, so the result is delivered
         * to that fragment's onActivityResult; with neither, the builder's context starts the
         * activity.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode);
                } else {
                    super.startForResult(requestCode);
                }
            }
        }

        public IntentBuilder_ rit_id(long rit_id) {
            // Stored as a long; for example, intent(context).rit_id(42) makes injectExtras_ set
            // rit_id to 42.
            return super.extra(RIT_ID_EXTRA, rit_id);
        }

    }

}
