/*
 * Concrete fragment that injects the driver, the preferences, PollService and DataService in
 * onCreate and keeps the inflated root view. Once the view exists, it binds the panel's widgets
 * and click handlers and then runs afterViews. It also moves work between threads: setActiveRit is
 * posted to the main-thread Handler and updateActieveRit runs on BackgroundExecutor. This keeps
 * the blocking wait for AppService off the UI thread while view updates stay on it.
 * FragmentBuilder_ creates instances with their arguments attached.
 */
package tmc.taxiid.partner.activities.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Driver_;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.PollService_;

@SuppressLint("NewApi")
public final class ActiveRitFragment_
    extends ActiveRitFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is made current while init_ runs, so the listener
        // registration there lands in it; the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made outside that
        // window find nothing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating fragment_active_rit, without attaching it to the container, when
        // the parent class supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(tmc.taxiid.partner.R.layout.fragment_active_rit, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the reference stops findViewById from reaching a destroyed view hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the injected fields are set before the parent's lifecycle
        // methods run.
        mDriver = new Driver_(getActivity());
        mPref = new Preferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mPollService = PollService_.getInstance_(getActivity());
        mDataService = DataService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views; this happens before onActivityCreated, so
        // afterViews runs before saved state is restored there.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The status and menu buttons use the platform ids button1 and button2. Each listener is
        // attached only if its view was found, and afterViews runs last, once every field is
        // bound.
        frameBovenin = ((RelativeLayout) hasViews.findViewById(tmc.taxiid.partner.R.id.frameBovenin));
        statusButton = ((Button) hasViews.findViewById(android.R.id.button1));
        menuButton = ((ImageButton) hasViews.findViewById(android.R.id.button2));
        headerTitle = ((TextView) hasViews.findViewById(tmc.taxiid.partner.R.id.headerTitle));
        txtAddress = ((TextView) hasViews.findViewById(tmc.taxiid.partner.R.id.txtAddress));
        btnToggleActieveRitOpenClose = ((ImageButton) hasViews.findViewById(tmc.taxiid.partner.R.id.btnToggleActieveRit));
        if (menuButton!= null) {
            menuButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActiveRitFragment_.this.onMenuButtonClick();
                }

            });
        }
        if (statusButton!= null) {
            statusButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActiveRitFragment_.this.onStatusButtonClick();
                }

            });
        }
        if (btnToggleActieveRitOpenClose!= null) {
            btnToggleActieveRitOpenClose.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActiveRitFragment_.this.toggleViewActieveRit();
                }

            });
        }
        afterViews();
    }

    @Override
    public void setActiveRit(final Rit rit) {
        // Posting to the main looper lets background callers, such as fetch callbacks and
        // updateActieveRit, touch views only from the main thread; the update therefore happens
        // after this method returns.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ActiveRitFragment_.super.setActiveRit(rit);
            }

        });
    }

    @Override
    public void updateActieveRit(final boolean force) {
        // Runs the parent logic on a background thread; any throwable is handed to the default
        // uncaught-exception handler instead of staying inside the executor.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ActiveRitFragment_.super.updateActieveRit(force);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends org.androidannotations.api.builder.FragmentBuilder<ActiveRitFragment_.FragmentBuilder_, ActiveRitFragment>
    {


        @Override
        public ActiveRitFragment build() {
            ActiveRitFragment_ fragment_ = new ActiveRitFragment_();
            // Arguments collected by the builder are set before the fragment is returned.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
