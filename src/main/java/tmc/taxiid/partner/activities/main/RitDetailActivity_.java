/*
 * Feeds RitDetailActivity its preferences, LoginManager, DataService and rit_id, then calls
 * afterInject before super.onCreate. As a result, loadData starts on BackgroundExecutor before the
 * layout is set. setContentView binds the RideItemView through onViewChanged, which then calls
 * afterViews. setData is moved onto the main thread through handler_, so the background load's
 * result reaches the view there.
 */
package tmc.taxiid.partner.activities.main;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.views.RideItemView;

public final class RitDetailActivity_
    extends RitDetailActivity
    implements OnViewChangedListener
{

    public static final String RIT_ID_EXTRA = "rit_id";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Handler on the main looper. setData posts through it because loadData calls setData from a
     * background thread, and views must be touched on the main thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
	public void onCreate(Bundle savedInstanceState) {
        // The notifier swap comes before init_ so that the listener registration there attaches to
        // this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_ritdetail);
    }

    private void init_(Bundle savedInstanceState) {
        mPref = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mLoginManager = LoginManager_.getInstance_(this);
        mDataService = DataService_.getInstance_(this);
        // rit_id must be read from the extras before afterInject, which uses it for the first
        // load.
        injectExtras_();
        afterInject();
    }

    @Override
	public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Rebinds mRideItemView and reruns afterViews on every setContentView call.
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
        // Back goes to onBackPressed only when SdkVersionHelper.getSdkInt() is below 5, on the first press;
        // super still runs.
        if ((org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mRideItemView = ((RideItemView) hasViews.findViewById(R.id.rit));
        // If the background load has not yet set mRit, afterViews shows the ritdetail loader,
        // which setData later hides.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // rit_id is set only when the key is present; otherwise it keeps its value, 0 if never
            // set.
            if (extras_.containsKey(RIT_ID_EXTRA)) {
                rit_id = extras_.getLong(RIT_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // Updates rit_id for a new intent without reloading the rit.
        injectExtras_();
    }

    @Override
    public void setData(final Rit rit) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // This runs only after the current main-thread work, such as onCreate with its
                // setContentView, has returned, so mRideItemView is bound by the time it runs.
                RitDetailActivity_.super.setData(rit);
            }

        }
        );
    }

    @Override
    public void loadData() {
        // Base loadData runs through BackgroundExecutor off the calling thread.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    RitDetailActivity_.super.loadData();
                } catch (Throwable e) {
                    // Failures in the load go to the process-wide default uncaught-exception
                    // handler, together with the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends org.androidannotations.api.builder.ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RitDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RitDetailActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RitDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
		public void startForResult(int requestCode) {
            // A support fragment is tried first, then a framework fragment, and otherwise the
            // Context start.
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

        public IntentBuilder_ rit_id(long rit_id) {
            // Puts the id under RIT_ID_EXTRA for injectExtras_ to read in the started activity.
            return super.extra(RIT_ID_EXTRA, rit_id);
        }

    }

}
