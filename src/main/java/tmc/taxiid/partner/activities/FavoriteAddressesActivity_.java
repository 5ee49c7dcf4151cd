/*
 * Subclass of FavoriteAddressesActivity that fills in its service and data fields and binds its
 * views. onCreate runs init_ while its own notifier is current, then calls the parent onCreate and
 * inflates the layout. Each setContentView overload fires that notifier, which calls
 * onViewChanged; onViewChanged looks up six views and then runs onAfterViews. The static intent
 * methods return a builder that starts this activity from a context or from either kind of
 * fragment.
 */
package tmc.taxiid.partner.activities;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.example.android.listviewdragginganimation.DynamicListView;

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

public final class FavoriteAddressesActivity_ extends FavoriteAddressesActivity implements OnViewChangedListener {

    /**
     * Notifier owned by this instance. init_ registers the activity on it while it is the current
     * notifier, and the setContentView overloads fire it directly.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned here is handed back below, so the swap covers only init_ and
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so every service and data field is already set when
        // the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the previous notifier has been restored. It still reaches
        // onViewChanged because the overloads call onViewChangedNotifier_ itself, not whichever
        // notifier is current.
        setContentView(R.layout.activity_favorite_addresses);
    }

    private void init_(Bundle savedInstanceState) {
        mDriver = new Driver_(this);
        mPreferences = new Preferences_(this);
        // Registration goes to the notifier swapped in by onCreate, which is what later makes
        // notifyViewChanged call onViewChanged on this activity.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mRestService = RestService_.getInstance_(this);
        mDataService = DataService_.getInstance_(this);
        mLoginManager = LoginManager_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding is fired only after the content is in place, so findViewById can resolve the
        // ids.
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

    public static FavoriteAddressesActivity_.IntentBuilder_ intent(Context context) {
        return new FavoriteAddressesActivity_.IntentBuilder_(context);
    }

    public static FavoriteAddressesActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new FavoriteAddressesActivity_.IntentBuilder_(fragment);
    }

    public static FavoriteAddressesActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new FavoriteAddressesActivity_.IntentBuilder_(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5, the first press of the back key (repeat count 0) is turned into
        // onBackPressed. The event still goes on to super.onKeyDown afterwards.
        if ((org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mInputSearchStreet = ((EditText) hasViews.findViewById(R.id.inputSearchStreet));
        mInputSearchPlace = ((EditText) hasViews.findViewById(R.id.inputSearchPlace));
        mListView = ((DynamicListView) hasViews.findViewById(R.id.listView));
        mNavBar = ((NavBarView) hasViews.findViewById(R.id.navbar));
        mInputSearchHouseNumber = ((EditText) hasViews.findViewById(R.id.inputSearchHouseNumber));
        mInputTitle = ((EditText) hasViews.findViewById(R.id.inputTitle));
        // Called only after all six fields have been looked up, so onAfterViews runs with the
        // views already bound.
        onAfterViews();
    }

    /**
     * Builds the Intent that opens this activity. The fragment it was made from, if any, decides
     * who receives the result.
     */
    public static class IntentBuilder_
            extends org.androidannotations.api.builder.ActivityIntentBuilder <IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FavoriteAddressesActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FavoriteAddressesActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), FavoriteAddressesActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Order of choice: a support fragment first, then a platform fragment, otherwise the
            // builder's context. When a fragment starts the activity, the result goes back to that
            // fragment.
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
