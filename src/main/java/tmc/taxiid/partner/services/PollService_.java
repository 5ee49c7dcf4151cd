/*
 * Keeps one PollService_ per process, created on the first getInstance_ call, which fills the
 * inherited fields (preferences, context, data, REST and login services) from the application
 * context. Each overridden call then runs the unchanged PollService logic, only after a thread
 * switch. getInstance_ must come before any other call, because the inherited fields are set only
 * in init_.
 */
package tmc.taxiid.partner.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.data.DataListener;
import tmc.taxiid.partner.data.Filter;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.Taxi;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult;

/**
 * Subclass of PollService whose overrides move each call onto another thread: listener callbacks
 * onto the main looper, status and poll work onto BackgroundExecutor tasks.
 */
public final class PollService_
    extends PollService
{
    private Context context_;

    /**
     * Holds the single instance; getInstance_ sets it once and nothing here clears it.
     */
    private static PollService_ instance_;

    private PollService_(Context context) {
        context_ = context;
    }

    public static PollService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The OnViewChangedNotifier scope is swapped to null around construction and put back afterwards, so the
            // nested getInstance_ calls in init_ run under the same empty scope.
            OnViewChangedNotifier rootScope = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored, so the singleton does not depend on the lifetime
            // of whatever context the first caller passed.
            instance_ = new PollService_(context.getApplicationContext());
            instance_ .init_();
            OnViewChangedNotifier.replaceNotifier(rootScope);
        }
        return instance_;
    }

    /**
     * Fills the fields PollService reads; the three services come from their own getInstance_ with
     * the same application context.
     */
    private void init_() {
        mPref = new Preferences_(context_);
        mContext = context_;
        mDataService = DataService_.getInstance_(context_);
        mRestService = RestService_.getInstance_(context_);
        mLoginManager = LoginManager_.getInstance_(context_);
    }


    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread calls
     * callOnTaxiMarkerPollListener.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void callOnTaxiMarkerPollListener(final List<Taxi> taxis, final Filter filter) {
        // Returns at once. The runnable captures the list reference, not a copy, so changes the
        // caller makes before it runs are what the listener sees.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // PollService_.super reaches PollService's implementation; an unqualified call
                // would post again without end.
                PollService_.super.callOnTaxiMarkerPollListener(taxis, filter);
            }


        }
        );
    }

    @Override
    public void setStatus(final PartnerPollRestResult.SystemStatusCode statusCode, final DataListener listener) {
        // The task is passed to BackgroundExecutor with the tag "stat", the same tag getStatus uses.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "stat") {


            @Override
            public void execute() {
                try {
                    PollService_.super.setStatus(statusCode, listener);
                } catch (Throwable e) {
                    // The caller has already returned, so a throwable from the inherited call goes
                    // to the default uncaught handler on the executor thread instead of being
                    // thrown.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }


        }
        );
    }

    @Override
    public void forceTaxiMarkerPollUpdate() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PollService_.super.forceTaxiMarkerPollUpdate();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }


        }
        );
    }

    @Override
    public void getStatus(final DataListener listener) {
        // BackgroundExecutor runs tasks with the same serial one at a time in submission order, so
        // a getStatus queued after setStatus starts only once setStatus has finished.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "stat") {


            @Override
            public void execute() {
                try {
                    PollService_.super.getStatus(listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }


        }
        );
    }

}
