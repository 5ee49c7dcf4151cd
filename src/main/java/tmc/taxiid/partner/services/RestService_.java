/*
 * Wraps RestService so that get, post and getDetailSearchResults return at once and do their work
 * on a BackgroundExecutor task. The success and failure callbacks are posted to a Handler on the
 * main looper, so listeners run on the UI thread even though the request ran elsewhere. Each
 * override delegates to the RestService implementation through RestService_.super.
 */
package tmc.taxiid.partner.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.BackgroundExecutor;

import tmc.taxiid.partner.data.Location;
import tmc.taxiid.partner.data.jsonwrappers.DetailSearchRestResult;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;

/**
 * Subclass of RestService whose overrides move each request onto a BackgroundExecutor task and
 * each listener callback onto the main looper.
 */
public final class RestService_
    extends RestService
{
    private Context context_;
    /**
     * Bound to the main looper at field initialisation, so callbacks go to the UI thread whichever
     * thread builds the instance.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private RestService_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns a fresh instance on every call; nothing is cached or shared between callers.
     */
    public static RestService_ getInstance_(Context context) {
        return new RestService_(context);
    }

    private void init_() {
        // mContext must be set before onAfterInject runs, because the base class's setup may
        // depend on it.
        mContext = context_;
        onAfterInject();
    }

    @Override
    <T extends RestResult> void callOnRestSuccess(final RestResultListener<T> listener, final HttpResponse response, final T result) {
        // The listener is not called here; it is queued and runs later on the main thread, after
        // this method has returned.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // RestService_.super calls the base implementation directly, so the runnable does
                // not re-enter this override and post itself again.
                RestService_.super.callOnRestSuccess(listener, response, result);
            }


        }
        );
    }

    @Override
    <T extends RestResult> void callOnRestFailure(final RestResultListener<T> listener, final HttpResponse response, final T result, final RestFailure failure) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                RestService_.super.callOnRestFailure(listener, response, result, failure);
            }


        }
        );
    }

    @Override
    public <T extends RestResult> void get(final String action, final RestResultListener<T> listener, final Class<T> resultClass, final String token, final String... params) {
        // The caller's thread only schedules the task; the request itself, and whatever the base
        // get does before calling back, runs on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    RestService_.super.get(action, listener, resultClass, token, params);
                } catch (Throwable e) {
                    // Any Throwable from the request, including errors, is passed to the default
                    // uncaught handler as though the background thread had died from it.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }


        }
        );
    }

    @Override
    public <T extends RestResult> void post(final String action, final RestResultListener<T> listener, final Class<T> resultClass, final String token, final String... params) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    RestService_.super.post(action, listener, resultClass, token, params);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }


        }
        );
    }

    @Override
    public void getDetailSearchResults(final RestResultListener<DetailSearchRestResult> listener, final Location location) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    RestService_.super.getDetailSearchResults(listener, location);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }


        }
        );
    }

}
