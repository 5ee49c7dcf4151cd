/*
 * Shows the rides (Rit) for one of four filter tabs. The list is filled first from the local
 * DataService and then from a server request, whose result also updates the local database.
 * afterInject builds the filters and adapters. afterViews then wires the views, shows the local
 * rides and starts the server request, but only while inited is false. Tab clicks,
 * pull-to-refresh, the refresh button, a broadcast and EventBus events all lead to updateList,
 * whose success and failure paths both stop the swipe indicator, the tab loader and the refresh
 * button animation. Tapping a ride opens a menu dialog, and a successful menu action refreshes the
 * list again.
 */
package tmc.taxiid.partner.activities.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import tmc.taxiid.partner.Application;
import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.BaseFragment;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.adapters.FilterAdapter;
import tmc.taxiid.partner.adapters.RitOverzichtAdapter;
import tmc.taxiid.partner.data.DataListener;
import tmc.taxiid.partner.data.DatabaseHelper;
import tmc.taxiid.partner.data.Driver_;
import tmc.taxiid.partner.data.Filter;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.data.jsonwrappers.ReserveringenRestResult;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.events.OnRitStatusChange;
import tmc.taxiid.partner.events.RitstatusUpdateEvent;
import tmc.taxiid.partner.services.DataService;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.LoginManager;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.services.RestService_;
import tmc.taxiid.partner.services.RitUpdateHelper;
import tmc.taxiid.partner.views.FilterTabsView;
import tmc.taxiid.partner.views.Messages;

public class RitOverzichtFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, 
        View.OnClickListener, AdapterView.OnItemClickListener, 
        FilterTabsView.FilterTabClickListener {

    /**
     * View fields without a private modifier are assigned by RitOverzichtFragment_.onViewChanged,
     * so they are null until the fragment's view exists.
     */
    TextView mEmptyView;

    ListView mRittenView;
    
    SwipeRefreshLayout mRittenViewSwipe;

    TextView mTabDescription;

    FilterTabsView mFilterTabsView;

    FrameLayout mEmptyViewContainer;

    private FilterAdapter mFilterAdapter;

    private RitOverzichtAdapter mAdapter;

    Preferences_ mPref;

    DataService mDataService;

    LoginManager mLoginManager;

    private Filter mFilter;

    /**
     * The list handed to the adapter when it is built; later results reach the adapter through
     * mAdapter.setData, not through this field.
     */
    private ArrayList<Rit> mData = new ArrayList<Rit>();

    /**
     * Keeps afterViews from wiring the views twice; onDetach resets it so a re-attached fragment
     * wires its new views.
     */
    private boolean inited = false;

    Driver_ mDriver;
    
    /**
     * Time in milliseconds when the refresh button began spinning; 0 means no stop of the
     * animation is pending.
     */
    private long mRefreshMapStartTime;

    /**
     * The order of the list fixes the tab positions 0 to 3 that onClick(FilterTabsView, int) and
     * the sticky Integer event use.
     */
    void afterInject() {
        ArrayList<Filter> filters = new ArrayList<Filter>();
        filters.add(new Filter("rides_filter_todo_2", "todo"));
        filters.add(new Filter("rides_filter_send", "send"));
        filters.add(new Filter("rides_filter_operator", "operator"));
        filters.add(new Filter("rides_filter_completed", "completed"));
        mFilterAdapter = new FilterAdapter(getBaseActivity(), filters);
        mFilter = filters.get(0);
        // A two-letter subscreen preference picks the first tab once: "se" selects filters.get(1),
        // the "send" filter. An unknown code keeps tab 0. The preference is cleared in both cases,
        // so it does not apply again on the next start.
        String subscreen = mPref.subscreen().get();
        if (subscreen != null) {
            if (subscreen.equalsIgnoreCase("to"))
                mFilter = filters.get(0);
            else if (subscreen.equalsIgnoreCase("se"))
                mFilter = filters.get(1);
            else if (subscreen.equalsIgnoreCase("op"))
                mFilter = filters.get(2);
            else if (subscreen.equalsIgnoreCase("co"))
                mFilter = filters.get(3);
            mPref.subscreen().put(null);
        }
        mAdapter = new RitOverzichtAdapter(getBaseActivity(), mData);
    }

    @Override
    public void onDetach() {
        inited = false;
        super.onDetach();
    }

    /**
     * Returns early when afterInject has not built the adapters. Local rides are shown at once by
     * updateData, and updateList then replaces them with the server answer. A ride stored by
     * gotoRide(long) before the fragment was added is opened here, after the views exist.
     */
    void afterViews() {
        if (inited || mFilterAdapter == null || mAdapter == null)
            return;
        mFilterTabsView.setAdapter(mFilterAdapter);
        mFilterTabsView.setTabClickListener(RitOverzichtFragment.this);
        mEmptyView.setText(getString("scherm_overzicht_reserveringen_geen_ritten"));
        mRittenView.setAdapter(mAdapter);
        mRittenViewSwipe.setOnRefreshListener(this);
        mAdapter.setItemClickListener(this);
        updateData();
        updateList();
        inited = true;
        if (showRit != null) {
            gotoRide(showRit);
            showRit = null;
        }
    }
    
    /**
     * The start time lets the success handler keep the spin visible for at least two seconds.
     */
    public void onBtnRefresh() {
        ImageButton button = (ImageButton)getBaseActivity().findViewById(R.id.btnRefresh);
        button.setBackgroundResource(R.drawable.ptr_rotate);
        Animation animation = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.rotate_around_center_point);
        button.startAnimation(animation);
        mRefreshMapStartTime = System.currentTimeMillis();
        updateList();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Any exception from registering is swallowed, so a failed registration leaves the
            // fragment without broadcast or event updates rather than crashing.
            getBaseActivity().registerReceiver(mGetReserveringenBroadcastReceiver,
                    new IntentFilter("tmc.taxiid.partner.broadcast.getReserveringen"));
            // Sticky registration delivers a tab index posted before this fragment started,
            // through onEventMainThread(Integer).
            EventBus.getDefault().registerSticky(this);
        } catch (Throwable t) {
        }
    }
    
    @Override
    protected boolean hasOverridenEventbusRegistration() {
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            getBaseActivity().unregisterReceiver(mGetReserveringenBroadcastReceiver);
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
        }
    }
    
    /**
     * An Integer event is a tab position and is handled like a tab click. If the views are not
     * ready, the sticky event is left in place, so a later registration can still deliver it.
     */
    public void onEventMainThread(Integer message) {
        if(mAdapter==null || mFilterAdapter==null || mFilterTabsView==null)
            return;
        onClick(mFilterTabsView, message);
        // Removing the sticky event keeps the next onStart from switching tabs again.
        EventBus.getDefault().removeStickyEvent(message);
    }
    
    @Override
    protected void onBroadcastReceive(String action, Intent intent) {
    }

    public void onEventMainThread(RitstatusUpdateEvent event) {
        updateData();
        updateList();
    }
    
    public void onEventMainThread(OnRitStatusChange event) {
        updateData();
        updateList();
    }
    
    /**
     * Only the local rides are reloaded here; the server is not asked.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateData();
    }

    /**
     * Passing filterReload false stops the swipe indicator and hides the tab loader.
     */
    void updateData() {
        setData(mDataService.getReserveringen(mFilter), false);
    }

    /**
     * Ride waiting to be opened by afterViews, set by gotoRide(long) when the fragment is not yet
     * added.
     */
    private Rit showRit;
    
    /**
     * EventBus calls this posting-thread handler in addition to
     * onEventMainThread(RitstatusUpdateEvent). One such event therefore starts two server
     * requests.
     */
    public void onEvent(RitstatusUpdateEvent message) {
        Log.e("BUS", "onRitstatusUpdated");
        updateList();
    }

    BroadcastReceiver mGetReserveringenBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateList();
        }
    };

    /**
     * The server result replaces the list while its tab is shown, and is also written into the
     * local database. Every returned ride is marked with the index of the filter it was asked for.
     */
    private void updateList() {
        // Captured so that a reply arriving after a tab change is stored under the filter it was
        // asked for.
        final Filter filter = mFilter;
        RestService_.getInstance_(getContext()).getReserveringen(new RestService.RestResultListener<ReserveringenRestResult>() {

            @Override
            public void onRestSuccess(HttpResponse httpResponse, ReserveringenRestResult ritten) {
                if (ritten != null && ritten.getData() != null) {
                    // Reference comparison with the filter in effect when the reply arrives. After
                    // a tab switch the old reply still goes to the database but does not replace
                    // the shown list.
                    if (filter == mFilter)
                        setData(ritten.getData(), false);
                    Dao<Rit, Long> dao = null;
                    try {
                        dao = OpenHelperManager.getHelper(RitOverzichtFragment.this.getActivity(),
                                DatabaseHelper.class).getDao(Rit.class);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    for (ReserveringenRestResult.RitWrapper w : ritten.ritten) {
                        w.rit.setFilter(
                                Filter.getIndexForFiltername(filter.filterName),
                                Boolean.TRUE);
                        try {
                            // A ride already stored is merged with the server copy through
                            // RitUpdateHelper before updating; a new ride is inserted. fillFields
                            // runs before either path.
                            if (dao.idExists(w.rit.rit_id)) {
                                w.fillFields();
                                dao.update(RitUpdateHelper.updateRitFromServerIntoDatabase(
                                        RitUpdateHelper.FromAction.getReserveringen, w.rit,
                                        dao.queryForSameId(w.rit)));
                            } else {
                                w.fillFields();
                                dao.create(w.rit);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Example: button pressed at t=0 and reply at 500 ms gives timeDiff 1500, so the
                // stop is posted 1500 ms later. A reply at 2500 ms gives -500, so the stop happens
                // now.
                if(mRefreshMapStartTime>0) {
                    // keep the refresh animation running for at least two seconds
                    long timeDiff = 2000L - (System.currentTimeMillis() - mRefreshMapStartTime);
                    if(timeDiff<=0) {
                        BaseActivity activity = getBaseActivity();
                        if(activity!=null) {
                            stopRefreshButton(activity);
                            mRefreshMapStartTime = 0;
                        }
                    } else {
                        // Cleared before posting, so a second reply in the meantime does not
                        // schedule another stop.
                        mRefreshMapStartTime = 0;
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                BaseActivity activity = getBaseActivity();
                                if(activity!=null) {
                                    stopRefreshButton(activity);
                                    mRefreshMapStartTime = 0;
                                }
                            }
                        }, timeDiff);
                    }
                }
            }

            @Override
            public void onRestFailure(HttpResponse response, ReserveringenRestResult errorDetails, RestService.RestFailure failure) {
                Messages.error(getBaseActivity(), response, errorDetails, failure);
                // The refresh button stops at once, and a tab click's loader goes.
                mRittenViewSwipe.setRefreshing(false);
                getLoaderView().hide("filter_reload");
                if (mRefreshMapStartTime > 0 && getBaseActivity() != null) {
                    stopRefreshButton(getBaseActivity());
                }
                mRefreshMapStartTime = 0;
            }
        }, mLoginManager.getToken(), mFilter.filterName);
    }

    /** Shows the refresh button at rest again. */
    private static void stopRefreshButton(BaseActivity activity) {
        ImageButton btnRefresh = (ImageButton) activity.findViewById(R.id.btnRefresh);
        if (btnRefresh != null) {
            btnRefresh.setBackgroundResource(R.drawable.reload_map);
            btnRefresh.setAnimation(null);
        }
    }

    /**
     * During a tab reload the list stays visible even when empty, so the "no rides" message does
     * not flash while the server answer is still pending.
     */
    public void setHeeftRitten(boolean ritten, boolean filterReload) {
        if (ritten || filterReload) {
            mEmptyViewContainer.setVisibility(View.GONE);
            mRittenView.setVisibility(View.VISIBLE);
        } else {
            mEmptyViewContainer.setVisibility(View.VISIBLE);
            mRittenView.setVisibility(View.GONE);
        }
    }

    protected void setData(List<Rit> data, boolean filterReload) {
        if(!filterReload)
            mRittenViewSwipe.setRefreshing(false);
        if (data == null || data.size() == 0)
            setHeeftRitten(false, filterReload);
        else
            setHeeftRitten(true, filterReload);
        // The visibility above is set even here, but the adapter is left alone once the fragment
        // is being removed or is detached.
        if (isRemoving() || isDetached()) {
            return;
        }
        mAdapter.setData(data);
        mAdapter.notifyDataSetChanged();
        // The "filter_reload" loader shown by a tab click is hidden here only by a non-reload
        // call. That is the call updateList makes when it succeeds; its failure hides it too.
        if (!filterReload)
            getLoaderView().hide("filter_reload");
    }

    @Override
    public void onClick(View v) {
        // find the clicked row among the visible rows and open the menu for its ride
        for (int i = 0; i < mRittenView.getChildCount(); i++)
            if (mRittenView.getChildAt(i) == v) {
                // Child i is offset by the first visible position: with row 10 at the top, child 2
                // is adapter item 12.
                Rit item = mAdapter.getItem(mRittenView.getFirstVisiblePosition() + i);
                onRitClick(item);
                break;
            }
    }

    /**
     * The menu entries come from RitMenuHelper. The chosen entry's tag and the ride id go to
     * performRitMenuAction, and only a success refreshes the list.
     */
    private void onRitClick(final Rit rit) {
        final RitMenuHelper.RitMenuOption[] options;
        if(rit.filter5)
            options = RitMenuHelper.getOptionsForRit(this, rit, mPref, mDriver);
        else
            options = RitMenuHelper.getOptionsForRit(this, rit, mPref, mDriver);
        new AlertDialog.Builder(getBaseActivity()).setTitle(getString("scherm_ritmenu_titel"))
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RitMenuHelper.performRitMenuAction(getBaseActivity(), mDataService,
                                options[which].tag, rit.rit_id, new DataListener() {

                                    @Override
                                    public void onDataUpdateSuccess(Class<?> clazz) {
                                        updateList();
                                    }

                                    @Override
                                    public void onDataUpdateFailure(Class<?> clazz,
                                            HttpResponse response, RestResult errorDetails,
                                            RestService.RestFailure failure) {
                                    }

                                });
                    }
                }).show();
    }

    /**
     * The loader is shown and the list is cleared first. The new filter's local rides are then set
     * with filterReload true, which keeps the loader and the list visible until updateList
     * answers.
     */
    @Override
    public void onClick(FilterTabsView view, int position) {
        getLoaderView().show(this, "filter_reload");
        if(mAdapter!=null) {
            mAdapter.setData(new ArrayList<Rit>());
            mAdapter.notifyDataSetChanged();
        }
        mRittenView.scrollTo(0, 0);
        mFilter = mFilterAdapter.getItem(position);
        setData(mDataService.getReserveringen(mFilter), true);
        setText(mFilter);
        updateList();
    }
    
    /**
     * Only the operator tab has a description text; every other tab clears it.
     */
    void setText(Filter filter) {
        if (filter.filterName.equals("operator"))
            mTabDescription.setText(getString("rides_filter_operator"));
        else
            mTabDescription.setText(null);
    }

    /**
     * A pull-to-refresh takes the same path as the refresh button, including the two-second spin.
     */
    @Override
    public void onRefresh() {
        onBtnRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Rit item = mAdapter.getItem(position);
        onRitClick(item);
    }
    
    public void gotoRide(Rit rit) {
        if(rit==null)
            return;
        onRitClick(rit);
    }
    
    /**
     * The ride is looked up locally; an unknown id does nothing. When the fragment is not added,
     * the ride is kept in showRit for afterViews to open.
     */
    public void gotoRide(long rit_id) {
        Rit rit = DataService_.getInstance_(Application.getInstance()).getRit(rit_id);
        if(rit==null)
            return;
        if(this.isAdded()) {
            gotoRide(rit);
        } else {
            this.showRit = rit;
        }
    }

}
