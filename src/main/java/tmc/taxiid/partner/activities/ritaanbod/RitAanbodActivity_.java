/*
 * Runs the activity's startup in a fixed order. onCreate installs its notifier and fills the
 * services and intent extras in init_. It then runs the superclass onCreate, which sets the window
 * flags, and sets activity_rit_aanbod. That setContentView fires onViewChanged, which binds every
 * view, wires the yes and no buttons to onAccept and onRefuse and lastly calls afterViews.
 * IntentBuilder_ writes the same extra keys that injectExtras_ reads.
 */
package tmc.taxiid.partner.activities.ritaanbod;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.services.PollService_;
import tmc.taxiid.partner.services.RestService_;
import tmc.taxiid.partner.views.TimeoutProgressView;

/**
 * Subclass that injects the services and the offer extras, binds the offer views and the answer
 * buttons, and then calls afterViews. The activity is started SINGLE_TOP, so a new intent is
 * read again in setIntent.
 */
public final class RitAanbodActivity_
    extends RitAanbodActivity
    implements OnViewChangedListener
{

    /**
     * These extra keys are shared by IntentBuilder_, which writes them, and injectExtras_, which
     * reads them; changing only one side loses that value.
     */
    public static final String RIT_ID_EXTRA = "ritId";
    public static final String RIT_STATUS_EXTRA = "ritStatus";
    public static final String TIMETOACCEPT_EXTRA = "timetoaccept";
    public static final String INTENT_RIT_EXTRA = "intentRit";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ only reaches onViewChangedNotifier_ while it is
        // the current notifier; the old one is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The extras are read before super.onCreate, so ritId and the others are set by the time
        // afterViews runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This comes after the notifier swap, but the listener was already registered on
        // onViewChangedNotifier_, so onViewChanged still fires from here.
        setContentView(R.layout.activity_rit_aanbod);
    }

    private void init_(Bundle savedInstanceState) {
        mPref = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mDataService = DataService_.getInstance_(this);
        mPollService = PollService_.getInstance_(this);
        mLoginManager = LoginManager_.getInstance_(this);
        mRestService = RestService_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // this::findViewById serves as the view source; every setContentView variant notifies, so
        // the views get bound whichever variant is used.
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
        // On SDK levels below 5 the back key is turned into onBackPressed by hand, only for its
        // first press, not for repeats.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        headerTitle = ((TextView) hasViews.findViewById(R.id.headerTitle));
        explain = ((TextView) hasViews.findViewById(R.id.explain));
        date = ((TextView) hasViews.findViewById(R.id.date));
        time = ((TextView) hasViews.findViewById(R.id.time));
        tvStart = ((TextView) hasViews.findViewById(R.id.tvStart));
        tvDest = ((TextView) hasViews.findViewById(R.id.tvDest));
        tvDollar = ((TextView) hasViews.findViewById(R.id.tvDollar));
        tvName = ((TextView) hasViews.findViewById(R.id.tvName));
        tvPerson = ((TextView) hasViews.findViewById(R.id.tvPerson));
        progress = ((TimeoutProgressView) hasViews.findViewById(R.id.progress));
        buttonsLayout = ((ViewGroup) hasViews.findViewById(R.id.buttonsLayout));
        yes_button = ((Button) hasViews.findViewById(R.id.yes_button));
        no_button = ((Button) hasViews.findViewById(R.id.no_button));
        // A missing button stays unwired instead of throwing.
        if (yes_button != null) {
            yes_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RitAanbodActivity_.this.onAccept();
                }
            });
        }
        if (no_button != null) {
            no_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RitAanbodActivity_.this.onRefuse();
                }
            });
        }
        // Runs last, after every view field is set.
        afterViews();
    }

    /**
     * Extras that are absent leave their field as it was.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(RIT_ID_EXTRA)) {
                ritId = extras_.getLong(RIT_ID_EXTRA);
            }
            if (extras_.containsKey(RIT_STATUS_EXTRA)) {
                // Status and ride travel as Serializable extras; a value of another type would
                // make the cast throw ClassCastException.
                ritStatus = (Rit.Status) extras_.getSerializable(RIT_STATUS_EXTRA);
            }
            if (extras_.containsKey(TIMETOACCEPT_EXTRA)) {
                timetoaccept = extras_.getInt(TIMETOACCEPT_EXTRA);
            }
            if (extras_.containsKey(INTENT_RIT_EXTRA)) {
                intentRit = (Rit) extras_.getSerializable(INTENT_RIT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        // Reading the extras again makes the showOffer that onNewIntent calls afterwards use the
        // new intent's ride, id and time.
        super.setIntent(intent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * At most one of these is set, by whichever constructor was used; startForResult uses it
         * so that the result goes back to that fragment.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RitAanbodActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // fragment.getActivity() is dereferenced to build the intent, so the fragment has to
            // be attached.
            super(fragment.getActivity(), RitAanbodActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RitAanbodActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // The support fragment is tried first, then the framework fragment, and otherwise the
            // context's own start in super.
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

        public IntentBuilder_ ritId(long ritId) {
            return super.extra(RIT_ID_EXTRA, ritId);
        }

        /**
         * ritStatus and intentRit go in as Serializable extras; injectExtras_ casts them back.
         */
        public IntentBuilder_ ritStatus(Rit.Status ritStatus) {
            return super.extra(RIT_STATUS_EXTRA, ritStatus);
        }

        public IntentBuilder_ timetoaccept(int timetoaccept) {
            return super.extra(TIMETOACCEPT_EXTRA, timetoaccept);
        }

        public IntentBuilder_ intentRit(Rit intentRit) {
            return super.extra(INTENT_RIT_EXTRA, intentRit);
        }

    }

}
