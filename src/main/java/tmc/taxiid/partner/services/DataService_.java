/*
 * Subclass of DataService that is built from a Context and sets its preferences, context, login
 * manager and REST service in init_, then calls onAfterInject. getInstance_ creates a new object
 * on each call, so two callers never share one. rebind swaps in a new context and runs init_
 * again, which replaces every field that init_ sets. updateRit and fetchTeamviewMessages hand the
 * parent methods to BackgroundExecutor.
 */
package tmc.taxiid.partner.services;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;

import tmc.taxiid.partner.data.DataListener;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.jsonwrappers.ReserveringenRestResult;

public final class DataService_
    extends DataService
{

    /**
     * Kept so init_ and rebind can build the fields from the current context.
     */
    private Context context;

    private DataService_(Context context) {
        this.context = context;
        init_();
    }

    public static DataService_ getInstance_(Context context) {
        return new DataService_(context);
    }

    private void init_() {
        mPref = new Preferences_(context);
        mContext = context;
        mLoginManager = LoginManager_.getInstance_(context);
        mRestService = RestService_.getInstance_(context);
        onAfterInject();
    }

    /**
     * Preferences, login manager and REST service are all rebuilt from the new context, not just
     * mContext.
     */
    public void rebind(Context context) {
        this.context = context;
        init_();
    }

    public void updateRit(final ReserveringenRestResult.RitWrapper data) {
        // The update runs inside the task passed to BackgroundExecutor.execute; the caller returns before it finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    DataService_.super.updateRit(data);
                } catch (Throwable e) {
                    // Errors from the parent method reach the default uncaught handler instead of
                    // being lost on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(java.lang.Thread.currentThread(), e);
                }
                return ;
            }
        });
    }

    public void fetchTeamviewMessages(final DataListener listener) {
        // The listener is handed over as is and is called from within the task passed to BackgroundExecutor.execute.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    DataService_.super.fetchTeamviewMessages(listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(java.lang.Thread.currentThread(), e);
                }
                return ;
            }
        });
    }

}
