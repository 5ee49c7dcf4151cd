/*
 * Adds dependency setup and view binding around LocatieBepalingActivity before its own logic runs.
 * onCreate installs this activity's view-change notifier, fills mPref and mLoginManager in init_,
 * runs the parent onCreate, restores the previous notifier and only then inflates the layout.
 * Every setContentView overload fires onViewChanged, which looks up the views by id and finally
 * calls onAfterViews. Callers start the screen through the static intent factories, whose builder
 * routes startForResult through a fragment when one was given.
 */
package tmc.taxiid.partner.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.views.SegmentedControlButton;

public final class LocatieBepalingActivity_
    extends LocatieBepalingActivity
    implements OnViewChangedListener
{

    /**
     * Notifier owned by this activity; listeners registered while it is the current notifier are
     * called after each setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap has to happen before init_ so that the listener registration lands on this
        // activity's notifier. The previous notifier is restored right after the parent onCreate,
        // so objects created later are not tied to this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is inflated last, so the fields from init_ and the state from the parent
        // onCreate already exist when onViewChanged and onAfterViews run.
        setContentView(tmc.taxiid.partner.R.layout.activity_locatie_bepaling);
    }

    private void init_(Bundle savedInstanceState) {
        mPref = new Preferences_(this);
        // Registers with whichever notifier is current, which is why init_ may only run between
        // the two replaceNotifier calls in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mLoginManager = LoginManager_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires after the view tree exists and passes findViewById, so onViewChanged can bind the
        // fields from the new content.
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
     * There are factories for a context, a platform fragment and a support fragment; the fragment
     * forms keep the fragment so that a result goes back to it.
     */
    public static LocatieBepalingActivity_.IntentBuilder_ intent(Context context) {
        return new LocatieBepalingActivity_.IntentBuilder_(context);
    }

    public static LocatieBepalingActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new LocatieBepalingActivity_.IntentBuilder_(fragment);
    }

    public static LocatieBepalingActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new LocatieBepalingActivity_.IntentBuilder_(fragment);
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
        // A missing id leaves its field null; onAfterViews runs only after all six lookups are
        // done.
        radiogroup = ((RadioGroup) hasViews.findViewById(tmc.taxiid.partner.R.id.radiogroup));
        txt_nauwkeuigheid_info = ((TextView) hasViews.findViewById(tmc.taxiid.partner.R.id.txt_nauwkeuigheid_info));
        btn_optimaal = ((SegmentedControlButton) hasViews.findViewById(tmc.taxiid.partner.R.id.btn_optimaal));
        btn_wifi = ((SegmentedControlButton) hasViews.findViewById(tmc.taxiid.partner.R.id.btn_wifi));
        txt_nauwkeuigheid_header = ((TextView) hasViews.findViewById(tmc.taxiid.partner.R.id.txt_nauwkeuigheid_header));
        btn_nauwkeurigheid = ((SegmentedControlButton) hasViews.findViewById(tmc.taxiid.partner.R.id.btn_nauwkeurigheid));
        onAfterViews();
    }

    public static class IntentBuilder_
        extends org.androidannotations.api.builder.ActivityIntentBuilder<LocatieBepalingActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LocatieBepalingActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The context comes from the fragment's host activity, so the fragment must already be
            // attached when the builder is created.
            super(fragment.getActivity(), LocatieBepalingActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LocatieBepalingActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A support fragment is preferred over a platform fragment, and with neither the base
            // builder starts from the context. Each constructor sets at most one of the two.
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
