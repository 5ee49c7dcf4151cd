/*
 * Supplies the dependencies and views that RitOverzichtFragment uses. onCreate runs init_, which
 * creates the preferences, driver and services and then calls afterInject. onCreateView inflates
 * fragment_ritoverzicht, and onViewCreated triggers onViewChanged, which looks up the views, wires
 * the refresh button and calls afterViews. setData and setText are reposted to the main looper,
 * and tab clicks run the parent's body on a background executor.
 */
package tmc.taxiid.partner.activities.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Driver_;
import tmc.taxiid.partner.data.Filter;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.views.FilterTabsView;

public final class RitOverzichtFragment_ extends RitOverzichtFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Posting through this handler means setData and setText always run later, even when called on
     * the main thread. For example, the list from afterViews' updateData fills after afterViews
     * returns.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public RitOverzichtFragment_()
    {
    }

    /**
     * The notifier is installed while init_ runs so that registerOnViewChangedListener(this) registers with it. The
     * previous notifier is then restored.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id)
    {
        // Returns null before onCreateView and after onDestroyView.
        return contentView_ != null ? contentView_.findViewById(id) : null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated only when the parent returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null)
            contentView_ = inflater.inflate(R.layout.fragment_ritoverzicht, container, false);
        return contentView_;
    }

    public void onDestroyView()
    {
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState)
    {
        // These fields are set before afterInject, which reads mPref to choose the first tab.
        mPref = new Preferences_(getActivity());
        mDriver = new Driver_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mDataService = DataService_.getInstance_(getActivity());
        mLoginManager = LoginManager_.getInstance_(getActivity());
        afterInject();
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // This runs after the parent's onViewCreated, so the view fields are assigned and
        // afterViews is called once the view hierarchy exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews)
    {
        mEmptyView = (TextView)hasViews.findViewById(R.id.geen_ritten_txt);
        mRittenView = (ListView)hasViews.findViewById(R.id.ride_reservations);
        mTabDescription = (TextView)hasViews.findViewById(R.id.tabDescription);
        mFilterTabsView = (FilterTabsView)hasViews.findViewById(R.id.filterTabs);
        mRittenViewSwipe = (SwipeRefreshLayout)hasViews.findViewById(R.id.ride_reservations_swipe);
        mEmptyViewContainer = (FrameLayout)hasViews.findViewById(R.id.geen_ritten);
        // The refresh button gets a listener only when it is inside this fragment's own layout.
        // onBtnRefresh and stopRefreshButton look it up through the activity.
        View view = hasViews.findViewById(R.id.btnRefresh);
        if(view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    RitOverzichtFragment_.this.onBtnRefresh();
                }

            });
        afterViews();
    }

    public void setData(final List<Rit> ritten, final boolean filterReload)
    {
        handler_.post(new Runnable() {

            public void run()
            {
                // The parent's isRemoving and isDetached check is evaluated when the post runs,
                // not when setData was called.
                RitOverzichtFragment_.super.setData(ritten, filterReload);
            }

        });
    }

    public void setText(final Filter filter)
    {
        handler_.post(new Runnable() {

            public void run()
            {
                RitOverzichtFragment_.super.setText(filter);
            }

        });
    }

    public void onClick(final FilterTabsView view, final int position)
    {
        // The tab click body runs through the BackgroundExecutor. Exceptions go to the default
        // uncaught handler instead of being lost.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {

            public void execute()
            {
                try
                {
                    // Within the parent's body, setData and setText are still posted back to the
                    // main looper by the overrides above.
                    RitOverzichtFragment_.super.onClick(view, position);
                }
                catch(Throwable e)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_ extends org.androidannotations.api.builder.FragmentBuilder<FragmentBuilder_, RitOverzichtFragment>
    {

        /**
         * Arguments collected by the FragmentBuilder are set on the new instance before it is
         * returned.
         */
        public RitOverzichtFragment build()
        {
            RitOverzichtFragment_ fragment_ = new RitOverzichtFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
