/*
 * Base fragment that borrows translations and the loader overlay from its hosting BaseActivity,
 * falling back to the tag or a stub when no activity is reachable. It caches the host in onAttach
 * and refreshes it on each getBaseActivity call. It registers with EventBus from onResume to
 * onPause and offers empty hooks, such as onBroadcastReceive, which BaseActivity calls for every
 * broadcast it receives.
 */
package tmc.taxiid.partner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.happycoders.progressbar.ILoaderView;
import com.happycoders.progressbar.LoaderView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.NoSubscriberEvent;

public class BaseFragment extends Fragment {

    BaseActivity mBaseActivity;

    public FragmentActivity getSherlockActivity() {
        return getActivity();
    }

    /**
     * Falls back to the untranslated tag when no activity can be reached.
     */
    public String getString(String tag) {
        if (mBaseActivity != null) {
            return mBaseActivity.getString(tag);
        } else if (getSherlockActivity() != null) {
            return ((BaseActivity) getSherlockActivity()).getString(tag);
        } else {
            return tag;
        }
    }

    /**
     * With no attached context, falls back to the activity and then to the application instance.
     */
    @Override
    public Context getContext() {
        Context context;
        if ((context = super.getContext()) == null) {
            if (getActivity() != null)
                context = getActivity();
            else
                context = Application.getInstance();
        }
        return context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BaseActivity) {
            mBaseActivity = (BaseActivity) activity;
        } else {
            mBaseActivity = null;
        }
    }

    /**
     * Returns the no-op stub when detached, so callers can show or hide loaders without null
     * checks.
     */
    protected ILoaderView getLoaderView() {
        if (getBaseActivity() == null) {
            return LoaderView.STUB;
        } else {
            ILoaderView loaderView = getBaseActivity().getLoaderView();
            if (loaderView == null)
                loaderView = LoaderView.STUB;
            return loaderView;
        }
    }

    @Override
    public void onDetach() {
        // Calls hideAll for this fragment while the activity is still reachable; the stub takes
        // the call once it is not.
        getLoaderView().hideAll(this);
        super.onDetach();

    }

    @Override
    public void onDestroy() {
        mBaseActivity = null;
        super.onDestroy();
    }


    /**
     * Prefers the live activity and refreshes the cache with it. After detach it returns the
     * cached host until onDestroy clears it, then null.
     */
    public BaseActivity getBaseActivity() {
        if (getActivity() != null) {
            mBaseActivity = (BaseActivity) getActivity();
            return mBaseActivity;
        } else if (mBaseActivity != null) {
            return mBaseActivity;
        } else {
            return (BaseActivity) getActivity();
        }
    }

    protected void onBroadcastReceive(String action, Intent intent) {

    }

    public void reloadData(boolean forceUpdate) {

    }

    protected boolean hasOverridenEventbusRegistration() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The isRegistered checks keep register and unregister from running twice for the same
        // fragment.
        if (!hasOverridenEventbusRegistration() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hasOverridenEventbusRegistration() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Gives every subclass at least one subscriber method; events posted with no subscriber arrive
     * here as NoSubscriberEvent and are only logged.
     */
    public void onEvent(NoSubscriberEvent event) {
        Log.d("EVENT", event.toString());

    }

}
