/*
 * Subclass of FavoriteDriversActivity that fills in its service and data fields and binds its
 * views. onCreate runs init_ while its own notifier is current, calls the parent onCreate,
 * restores the old notifier and sets the layout. Each setContentView overload then fires the
 * notifier, which leads to onViewChanged; that binds the two lists and the nav bar and starts the
 * load through onAfterViews. The static intent methods create a builder that starts this activity
 * from a context or a fragment.
 */
package tmc.taxiid.partner.activities;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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

public final class FavoriteDriversActivity_ extends FavoriteDriversActivity implements OnViewChangedListener {

    /**
     * Notifier owned by this instance. init_ registers the activity on it, and the setContentView
     * overloads fire it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned here is restored below, so the swap covers only init_ and
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ comes before super.onCreate, so every field exists before the parent's onCreate
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout starts the chain to onViewChanged and onAfterViews, and with it the
        // favorite drivers request.
        setContentView(R.layout.activity_favorite_drivers);
    }

    private void init_(Bundle savedInstanceState) {
        mPreferences = new Preferences_(this);
        mDriver = new Driver_(this);
        // Registration goes to the notifier swapped in by onCreate, which is how onViewChanged
        // gets called later.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mRestService = RestService_.getInstance_(this);
        mLoginManager = LoginManager_.getInstance_(this);
        mDataService = DataService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fired after the content is set, so lookups by id find the inflated views.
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

    public static FavoriteDriversActivity_.IntentBuilder_ intent(Context context) {
        return new FavoriteDriversActivity_.IntentBuilder_(context);
    }

    public static FavoriteDriversActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new FavoriteDriversActivity_.IntentBuilder_(fragment);
    }

    public static FavoriteDriversActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new FavoriteDriversActivity_.IntentBuilder_(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5, the first back press (repeat count 0) calls onBackPressed. The key
        // still reaches super.onKeyDown.
        if ((org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mListViewAlphabet = ((ListView) hasViews.findViewById(R.id.listViewAlphabet));
        mListView = ((ListView) hasViews.findViewById(R.id.listView));
        mNavBar = ((NavBarView) hasViews.findViewById(R.id.navbar));
        // Runs only after mListView and mListViewAlphabet are set, because the result callbacks
        // started by onAfterViews write to both.
        onAfterViews();
    }

    /**
     * Builds the Intent for this activity. The fragment variants keep the fragment so that a
     * result can be delivered to it.
     */
    public static class IntentBuilder_
            extends org.androidannotations.api.builder.ActivityIntentBuilder <IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FavoriteDriversActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FavoriteDriversActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), FavoriteDriversActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A support fragment is preferred over a platform fragment. With neither, the
            // builder's context starts the activity.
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
