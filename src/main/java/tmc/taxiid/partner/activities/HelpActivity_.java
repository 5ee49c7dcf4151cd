/*
 * Subclass of HelpActivity that sets its preferences field before the parent's onCreate runs and
 * offers intent builders to start it. It does not implement OnViewChangedListener and binds no
 * views. Its setContentView overloads fire its notifier after each call.
 */
package tmc.taxiid.partner.activities;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.data.Preferences_;

public final class HelpActivity_
    extends HelpActivity
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must come first, because HelpActivity.onCreate reads mPref to build the help
        // address and would find it unset otherwise.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The notifier replaced above is restored once the parent onCreate has finished.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        // mPref is the only field filled in here.
        mPref = new Preferences_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this::findViewById);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        // HelpActivity.onCreate calls this overload with its container and params, so the notifier
        // is fired once for each creation.
        onViewChangedNotifier_.notifyViewChanged(this::findViewById);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this::findViewById);
    }

    public static HelpActivity_ .IntentBuilder_ intent(Context context) {
        return new HelpActivity_ .IntentBuilder_(context);
    }

    public static HelpActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new HelpActivity_ .IntentBuilder_(fragment);
    }

    public static HelpActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new HelpActivity_ .IntentBuilder_(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5, the first back press (repeat count 0) calls onBackPressed, and the
        // event still goes on to super.onKeyDown.
        if ((SdkVersionHelper .getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the Intent for this activity and keeps the caller's fragment, if any, for starting it
     * with a result.
     */
    public static class IntentBuilder_
        extends org.androidannotations.api.builder.ActivityIntentBuilder <IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, HelpActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), HelpActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), HelpActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A support fragment comes first, then a platform fragment, otherwise the builder's
            // context. When a fragment starts it, the result returns to that fragment.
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
