/*
 * Starts the app's shared pieces and hands out one bound AppService. onCreate stores the single
 * instance and sets up Crashlytics, the Zendesk help desk and Stetho, in that order. getAppService
 * starts and binds AppService_ through mConnection on the first call and returns null until the
 * connection's callback stores the service. The connection clears the service and the binding flag
 * on disconnect, so a later call binds again. The class also keeps the activity on screen for
 * callers that set it, and a static reporter that sends handled exceptions to Crashlytics.
 */
package tmc.taxiid.partner;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.facebook.stetho.DumperPluginsProvider;
import com.facebook.stetho.Stetho;
import com.facebook.stetho.dumpapp.DumperPlugin;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import io.fabric.sdk.android.Fabric;

import tmc.taxiid.partner.debug.PreferencesDumperPlugin;
import tmc.taxiid.partner.services.AppService;
import tmc.taxiid.partner.services.AppService_;

/**
 * The app's Application: holds the running AppService once it is bound, the activity on screen,
 * and the error reporter.
 */
public class Application extends android.app.Application {

    /**
     * Set in onCreate, so getInstance returns null before that, and the static getAppService
     * overloads throw NullPointerException if called that early.
     */
    private static Application sInstance;
    /**
     * Created when the class loads, so it can be used before onCreate has run.
     */
    private static ErrorReporter sErrorReporter = new ErrorReporter();

    /**
     * Written by the connection callbacks and read by getAppService; volatile makes those writes
     * visible to any thread that calls getAppService.
     */
    private volatile AppService mAppService;
    /**
     * True from the first bind request until a disconnect or a binder that is not an
     * AppServiceBinder; while it is true, getAppService does not bind again even though
     * mAppService may still be null.
     */
    private volatile boolean mBinding;
    private Activity mCurrentActivity;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof AppService.AppServiceBinder) {
                // mBinding stays true here, and the non-null service stops any further bind.
                mAppService = ((AppService.AppServiceBinder) service).getAppService();
            } else {
                // no AppService behind it: the next getAppService binds again
                mBinding = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both fields lets the next getAppService call start and bind the service
            // again.
            mAppService = null;
            mBinding = false;
        }
    };

    public static Application getInstance() {
        return sInstance;
    }

    public static ErrorReporter getErrorReporter() {
        return sErrorReporter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Registers the Crashlytics kit that ErrorReporter.handleSilentException later logs to.
        Fabric.with(this, new Crashlytics());
        ZendeskConfig.INSTANCE.init(this, Constants.HELP_URL, BuildConfig.APPLICATION_ID, BuildConfig.APPLICATION_ID);
        final Context context = this;
        // Adds a dumpapp plugin for the preferences to Stetho's default plugins.
        Stetho.initialize(Stetho.newInitializerBuilder(context)
                .enableDumpapp(new DumperPluginsProvider() {
                    @Override
                    public Iterable<DumperPlugin> get() {
                        return new Stetho.DefaultDumperPluginsBuilder(context)
                                .provide(new PreferencesDumperPlugin(context))
                                .finish();
                    }
                })
                .build());
    }

    /**
     * The argument is not read; like the fragment overload, this goes through the single
     * Application instance.
     */
    public static AppService getAppService(Context context) {
        return getInstance().getAppService();
    }

    public static AppService getAppService(Fragment fragment) {
        return getInstance().getAppService();
    }

    /**
     * The running AppService, or null until it is bound; the first call starts and binds it.
     */
    public AppService getAppService() {
        // Binding is asynchronous, so the first call always returns null; callers must handle null
        // and ask again once onServiceConnected has run.
        if (mAppService == null && !mBinding) {
            mBinding = true;
            startAppService(this, mConnection);
        }
        return mAppService;
    }

    /**
     * Starts AppService_ and binds the connection to it.
     */
    public static void startAppService(Context context, ServiceConnection connection) {
        Intent intent = new Intent(context, AppService_.class);
        // Starting the service before binding keeps it running after its clients unbind, since a
        // started service runs until it is stopped.
        context.startService(intent);
        // BIND_AUTO_CREATE creates the service if it is not running yet.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    /**
     * Reports exceptions that are caught and handled, so they don't stop the app.
     */
    public static class ErrorReporter {
        public void handleSilentException(Throwable e) {
            Crashlytics.logException(e);
        }
    }
}
