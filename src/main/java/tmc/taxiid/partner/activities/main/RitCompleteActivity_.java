/*
 * Supplies RitCompleteActivity with its preferences, the DataService, RestService and LoginManager
 * from getInstance_, and the rit_id extra. It then runs afterInject, which starts loadData on
 * BackgroundExecutor, all before super.onCreate. After that, setContentView binds every summary
 * view and the OK button through onViewChanged, which wires OK to completeRit and calls
 * afterViews. IntentBuilder_ starts the activity and carries rit_id under RIT_ID_EXTRA.
 */
package tmc.taxiid.partner.activities.main;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.services.RestService_;
import tmc.taxiid.partner.views.RideItemView;

public final class RitCompleteActivity_
    extends RitCompleteActivity
    implements OnViewChangedListener
{

    /**
     * This is the same key the base class falls back to with getLongExtra, so both reads find the
     * same value.
     */
    public static final String RIT_ID_EXTRA = "rit_id";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this notifier before init_ makes the listener registration there attach to
        // it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_ritcomplete);
    }

    private void init_(Bundle savedInstanceState) {
        mPref = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The services are assigned before afterInject, since loadData uses mRestService and
        // mLoginManager.
        mDataService = DataService_.getInstance_(this);
        mRestService = RestService_.getInstance_(this);
        mLoginManager = LoginManager_.getInstance_(this);
        // Extras are read before afterInject so its rit_id check sees the intent value.
        // afterInject runs before any view is bound.
        injectExtras_();
        afterInject();
    }

    @Override
	public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView call rebinds all views, attaches a new OK listener and reruns
        // afterViews.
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
        // findViewById gives null for any id missing from the layout, and the field is then left
        // null.
        txt_eind_label = ((TextView) hasViews.findViewById(R.id.txt_eind_label));
        valuta = ((TextView) hasViews.findViewById(R.id.valuta));
        txt_start_value = ((TextView) hasViews.findViewById(R.id.txt_start_value));
        txt_betaalwijze_value = ((TextView) hasViews.findViewById(R.id.txt_betaalwijze_value));
        txt_duur_value = ((TextView) hasViews.findViewById(R.id.txt_duur_value));
        txt_berekening_value = ((TextView) hasViews.findViewById(R.id.txt_berekening_value));
        txt_bedrag_value2 = ((EditText) hasViews.findViewById(R.id.txt_bedrag_value2));
        txt_header = ((TextView) hasViews.findViewById(R.id.txt_header));
        txt_afstand_label = ((TextView) hasViews.findViewById(R.id.txt_afstand_label));
        txt_duur_label = ((TextView) hasViews.findViewById(R.id.txt_duur_label));
        btnOk = ((Button) hasViews.findViewById(R.id.btnOk));
        txt_eind_value = ((TextView) hasViews.findViewById(R.id.txt_eind_value));
        txt_berekening_label = ((TextView) hasViews.findViewById(R.id.txt_berekening_label));
        txt_afstand_value = ((TextView) hasViews.findViewById(R.id.txt_afstand_value));
        txt_betaalwijze_label = ((TextView) hasViews.findViewById(R.id.txt_betaalwijze_label));
        txt_bedrag_label = ((TextView) hasViews.findViewById(R.id.txt_bedrag_label));
        mRideItemView = ((RideItemView) hasViews.findViewById(R.id.rit));
        txt_bedrag_value1 = ((EditText) hasViews.findViewById(R.id.txt_bedrag_value1));
        txt_start_label = ((TextView) hasViews.findViewById(R.id.txt_start_label));
        // The click listener is attached only if the layout has a btnOk view, so a layout without
        // one does not fail here.
        if (btnOk!= null) {
            btnOk.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    completeRit();
                }

            }
            );
        }
        // Called after every field is bound. If the background loadData has already ended,
        // hasInitialLoad keeps afterViews from showing the loader.
        afterViews();
    }

    private void injectExtras_() {
        // rit_id changes only when the extras bundle exists and holds RIT_ID_EXTRA; otherwise it
        // keeps its current value, which is 0 on first use.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(RIT_ID_EXTRA)) {
                rit_id = extras_.getLong(RIT_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // A replaced intent updates rit_id but does not call loadData, so the displayed data stays
        // that of the earlier rit.
        injectExtras_();
    }

    @Override
    public void loadData() {
        // Runs the base loadData through BackgroundExecutor instead of on the calling thread.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // Any Throwable from the load is handed, with the worker thread, to the
                    // process-wide default uncaught-exception handler.
                    RitCompleteActivity_.super.loadData();
                } catch (Throwable e) {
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
            super(context, RitCompleteActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RitCompleteActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RitCompleteActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
		public void startForResult(int requestCode) {
            // A support fragment is tried first, then a framework fragment, then the Context
            // start. Starting through a fragment returns the result to that fragment.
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
            // Stores the id under RIT_ID_EXTRA, where injectExtras_ reads it back in the started
            // activity.
            return super.extra(RIT_ID_EXTRA, rit_id);
        }

    }

}
