/*
 * Extends MainActivity with the wiring it relies on. onCreate (through init_) builds the
 * preferences and the DownloadManager, then sets the main layout. Every setContentView overload
 * passes this::findViewById through a private OnViewChangedNotifier into onViewChanged. That
 * method binds the bar, the GPS status views, the fragment container and the active-rit fragment,
 * then calls afterViews. The static intent methods return an IntentBuilder_ that targets this
 * class and starts it from a Context, a framework Fragment or a support Fragment.
 */
package tmc.taxiid.partner.activities.main;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.views.MainBarView;

public final class MainActivity_
    extends MainActivity
    implements OnViewChangedListener
{

    /**
     * Per-instance notifier that init_ registers this activity with; each setContentView overload
     * fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
	public void onCreate(Bundle savedInstanceState) {
        // The swap must happen before init_, because registerOnViewChangedListener adds to
        // whichever notifier is current; registering later would attach this activity to the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The previous notifier is restored before setContentView, which fires the instance field
        // directly and so still reaches this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_main);
    }

    private void init_(Bundle savedInstanceState) {
        mPref = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mDownloadManager = ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Override
	public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding runs once the layout is in place; every setContentView call rebinds all fields
        // and calls afterViews again.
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
        // Back is routed to onBackPressed only when SdkVersionHelper.getSdkInt() is below 5 and only for the
        // first, non-repeated key press; the event still goes on to super.
        if ((org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById yields null for an id absent from the current layout, leaving that field
        // null.
        mMainBarView = ((MainBarView)(hasViews.findViewById(R.id.mainBarView)));
        gpsStatusContainer = ((RelativeLayout)(hasViews.findViewById(R.id.gpsStatusContainer)));
        mFragmentContainer = ((FrameLayout)(hasViews.findViewById(R.id.fragmentContainer)));
        gpsStatus = ((TextView)(hasViews.findViewById(R.id.gpsStatus)));
        // The active-rit fragment is found through the support FragmentManager, not the view tree;
        // the field is null when no fragment sits in that container.
        mActieveRitFragment = ((ActiveRitFragment)(findSupportFragmentById(R.id.actieveRitContainer)));
        // afterViews is called last so every field above is set when it runs.
        afterViews();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    public static class IntentBuilder_
        extends org.androidannotations.api.builder.ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the Context, and the fragment is kept so a result
            // can be routed back to it.
            super(fragment.getActivity(), MainActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
		public void startForResult(int requestCode) {
            // A support fragment takes precedence over a framework fragment; with neither, the
            // Context-based start is used. Starting through a fragment delivers the result to that
            // fragment's onActivityResult.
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
