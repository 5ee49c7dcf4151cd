/*
 * Shared base for the app's activities. It holds a handle to the language database for each
 * activity and a static translation cache that getString reads, and it adds a full-screen loader
 * overlay on demand. Two broadcast receivers pass each action first to attached BaseFragments and
 * then to onBroadcastReceive. The forced-logout receiver lives from onPostCreate to onDestroy,
 * while the other lives only from onStart to onStop, so logout reaches stopped activities too.
 * onResume and onPause pair EventBus registration with the application's current-activity slot,
 * and onPostCreate reads a stored screen request to jump to the activity it names.
 */
package tmc.taxiid.partner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.happycoders.progressbar.ILoaderView;
import com.happycoders.progressbar.LoaderView;
import com.happycoders.progressbar.LoaderView_;
import com.j256.ormlite.support.ConnectionSource;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;

import tmc.taxiid.partner.activities.BerichtenActivity;
import tmc.taxiid.partner.activities.BerichtenActivity_;
import tmc.taxiid.partner.activities.InstellingenActivity;
import tmc.taxiid.partner.activities.InstellingenActivity_;
import tmc.taxiid.partner.activities.SplashScreenActivity;
import tmc.taxiid.partner.activities.SplashScreenActivity_;
import tmc.taxiid.partner.activities.main.MainActivity;
import tmc.taxiid.partner.activities.main.MainActivity_;
import tmc.taxiid.partner.activities.ritaanbod.ParallelRitAanbodActivity;
import tmc.taxiid.partner.activities.ritaanbod.RitAanbodActivity;
import tmc.taxiid.partner.data.DataListener;
import tmc.taxiid.partner.data.Lang;
import tmc.taxiid.partner.data.LangFileDatabaseHelper;
import tmc.taxiid.partner.data.PersonalMessage;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.events.FinishActivityEvent;
import tmc.taxiid.partner.events.OnActiveRitChange;
import tmc.taxiid.partner.events.OnRitStatusChange;
import tmc.taxiid.partner.events.RitstatusUpdateEvent;
import tmc.taxiid.partner.services.AppService_;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.services.Utils;
import tmc.taxiid.partner.views.Messages;

public class BaseActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code matched in onActivityResult, where a cancelled result shows a GPS-disabled
     * dialog.
     */
    public final static int REQUEST_CHECK_SETTINGS = 1337;
    public static final int REQUEST_LOCATION_PERMISSION = 11;
    /**
     * Static flag checked in onRestart: while it is true, every non-splash activity that restarts
     * finishes itself at once.
     */
    public static boolean logout = false;
    /**
     * Tag-to-text cache shared by all activities. LruCache counts one per entry by default, so it
     * holds up to 65536 translations before evicting the least recently used.
     */
    static LruCache<String, String> langCache = new LruCache<String, String>(65536);
    /**
     * Filled once in the static block below: the destroy filter matches only forced logout, and
     * this one matches personal messages and reservation refreshes.
     */
    private static IntentFilter sBroadcastIntentFilter = new IntentFilter();
    private static IntentFilter sDestroyBroadcastIntentFilter = new IntentFilter();

    static {
        sDestroyBroadcastIntentFilter.addAction(Constants.BROADCAST_FORCE_LOGOUT);
        sBroadcastIntentFilter.addAction(Constants.BROADCAST_PERSONAL_MESSAGE);
        sBroadcastIntentFilter.addAction(Constants.BROADCAST_GET_RESERVERINGEN);
    }

    /**
     * Created in onCreate; running it calls Utils.checkGPS for this activity, for example when
     * posted through runOnUiThreadDelayed.
     */
    public Runnable locationChecker;
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread whichever
     * thread posts it.
     */
    protected android.os.Handler mUiThreadHandler = new android.os.Handler(Looper.getMainLooper());
    /**
     * Registered in onStart and unregistered in onStop, so its actions reach only started
     * activities; both receivers hand the action to onBroadcastReceive.
     */
    private BroadcastReceiver sBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BaseActivity.this.onBroadcastReceive(action, intent);
        }
    };
    /**
     * Registered in onPostCreate and unregistered in onDestroy, so a forced logout still reaches
     * activities that are stopped in the back stack.
     */
    private BroadcastReceiver sDestroyBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BaseActivity.this.onBroadcastReceive(action, intent);
        }
    };
    LoaderView mLoaderView;
    /**
     * Set in onCreate and cleared by releaseHelper. Together with created and destroyed, it
     * decides whether getHelper returns a helper, throws, or yields null.
     */
    private volatile LangFileDatabaseHelper helper;
    private volatile boolean created = false;
    private volatile boolean destroyed = false;
    private Application mApplication;
    private GoogleApiClient mGoogleClient;
    private ToastEventLogger toastEventLogger;

    /**
     * Empties the shared cache, so the next getString reloads every translation for the language
     * current at that time; failures are only reported.
     */
    public static void resetLangCache() {
        try {
            langCache.evictAll();
        } catch (Exception e) {
            getErrorReporter().handleSilentException(e);
        }
    }

    private static Application.ErrorReporter getErrorReporter() {
        return Application.getErrorReporter();
    }

    /**
     * Builds the overlay lazily, and only on the main thread, since views can't be added from
     * other threads. A background call made before the overlay exists gets the no-op stub and
     * leaves mLoaderView null, so a later main-thread call still builds it.
     */
    public ILoaderView getLoaderView() {

        if (mLoaderView == null) {
            if (Thread.currentThread() != Looper.getMainLooper().getThread())
                return LoaderView.STUB;
            else {
                mLoaderView = LoaderView_.build(this);
                addContentView(mLoaderView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            }
        }
        return mLoaderView;

    }

    public void runOnUiThreadDelayed(Runnable runnable, long delay) {
        mUiThreadHandler.postDelayed(runnable, delay);
    }

    /**
     * Every attached BaseFragment sees the broadcast first, whatever the action; only then does
     * the activity handle logout or personal messages.
     */
    protected void onBroadcastReceive(String action, Intent intent) {
        List<android.support.v4.app.Fragment> list = getSupportFragmentManager().getFragments();
        if (list != null)
            for (int i = 0; i < list.size(); i++)
                if (list.get(i) instanceof BaseFragment) {
                    ((BaseFragment) list.get(i)).onBroadcastReceive(action, intent);
                }
        // Forced logout: stop the app service if it is still running, then close this activity,
        // after showing the linked message if the intent carries one.
        if (action.equals(Constants.BROADCAST_FORCE_LOGOUT)) {
            try {
                if (AppService_.getSharedInstance() != null
                    && !AppService_.getSharedInstance().isStopped) {
                    AppService_.getSharedInstance().closeAppSerice();
                }
            } catch (Exception e) {
                Application.getErrorReporter().handleSilentException(e);
            }
            // The splash screen stays open and every other activity finishes. With message_id 0
            // (no extra) it finishes at once; otherwise it finishes when the message dialog is
            // dismissed, or when the message can't be found.
            if (!(this instanceof SplashScreenActivity_)) {
                final long message_id = intent.getLongExtra("message_id", 0);
                if (message_id != 0) {
                    PersonalMessage message = DataService_
                        .getInstance_(this).getPersonalMessage(message_id);
                    if (message != null) {
                        Messages.dialog(getBaseActivity(),
                            message, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                    } else {
                        // The message is not stored locally, so it is fetched with the login token
                        // and read back from DataService; if it is still missing or the fetch
                        // fails, the activity finishes without a dialog.
                        DataService_.getInstance_(this).fetchPersonalMessage(
                            new DataListener() {

                                @Override
                                public void onDataUpdateSuccess(Class<?> data) {
                                    PersonalMessage message = DataService_
                                        .getInstance_(getBaseActivity()
                                    ).getPersonalMessage(message_id);
                                    if (message != null)
                                        Messages.dialog(getBaseActivity(),
                                            message,
                                            new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(
                                                    DialogInterface dialog) {
                                                    finish();
                                                }
                                            });
                                    else {
                                        finish();
                                        Log.e("BC_PM", "message met id "
                                            + message_id
                                            + " niet gevonden!");
                                    }
                                }

                                @Override
                                public void onDataUpdateFailure(
                                    Class<?> data, HttpResponse response,
                                    RestResult jsonResponse,
                                    RestService.RestFailure response_type) {

                                    Log.e("BC_PM", "message met id "
                                        + message_id
                                        + " niet gevonden!");
                                    finish();
                                }
                            }, LoginManager_
                                .getInstance_(getBaseActivity())
                                .getToken(), message_id);
                    }

                } else {
                    finish();
                }
            }

        } else if (action.equals(Constants.BROADCAST_PERSONAL_MESSAGE)) {
            // Ride-offer screens and finishing activities ignore the message, so they show no
            // dialog and do not abort the broadcast.
            if (!isFinishing()
                && !(this instanceof RitAanbodActivity)
                && !(this instanceof ParallelRitAanbodActivity)) {
                final long message_id = intent.getLongExtra("message_id", 0);
                if (message_id != 0) {
                    PersonalMessage message = DataService_.getInstance_(this)
                        .getPersonalMessage(message_id);
                    if (message != null) {
                        Messages.dialog(getBaseActivity(), message);
                    } else {
                        DataService_.getInstance_(this).fetchPersonalMessage(
                            new DataListener() {

                                @Override
                                public void onDataUpdateSuccess(Class<?> data) {
                                    PersonalMessage personalMessage = DataService_
                                        .getInstance_(getBaseActivity())
                                        .getPersonalMessage(message_id);
                                    if (personalMessage != null)
                                        Messages.dialog(getBaseActivity(),
                                            personalMessage);
                                    else
                                        Log.e("BC_PM", "message met id "
                                            + message_id + " niet gevonden!");
                                }

                                @Override
                                public void onDataUpdateFailure(
                                    Class<?> data, HttpResponse response,
                                    RestResult jsonResponse, RestService.RestFailure response_type) {

                                    Log.e("BC_PM", "message met id " + message_id
                                        + " niet gevonden!");
                                }
                            }, LoginManager_
                                .getInstance_(getBaseActivity()).getToken(),
                            message_id);
                    }
                }
                // Personal messages arrive as an ordered broadcast, so aborting here keeps
                // receivers later in the order from handling the same message. This also happens
                // when message_id is 0.
                sBroadcastReceiver.abortBroadcast();
            }
        }

    }

    public BaseActivity getBaseActivity() {
        return this;
    }

    /**
     * Translates a tag. It fills the cache from the database on first use and serves a non-empty
     * cached value; otherwise it asks the helper, and it returns the tag itself on any failure.
     */
    public String getString(String tag) {
        // An empty cache triggers a bulk load of every Lang row for the current language. With no
        // current language nothing is loaded, and each lookup falls through to the helper.
        if (langCache.size() == 0) {
            try {
                // getHelper returns null after onDestroy and throws before onCreate; both cases
                // yield the untranslated tag.
                if (getHelper() == null) {
                    return tag;
                }
                if ((getHelper().getCurrentLang() != null)) {
                    List<Lang> langs = getHelper().getLangDao()
                        .queryForEq("lang",
                            getHelper().getCurrentLang());
                    for (Lang lang : langs) {
                        langCache.put(lang.tag, lang.value);
                    }
                }
            } catch (IllegalStateException e) {
                getErrorReporter().handleSilentException(e);
                return tag;
            }

        }
        String cache = langCache.get(tag);
        // An empty string counts as a miss, so blank translations go back to the database on every
        // call.
        if (cache != null && !cache.equals("")) {
            return cache;
        } else {
            try {
                String value = getHelper().getString(tag);
                // Caches the answer unless the helper returned the very same String object that
                // was passed in as tag.
                if (value != tag) {
                    langCache.put(tag, value);
                }
                return value;
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                getErrorReporter().handleSilentException(e);
            } catch (NullPointerException e) {
                // Reached when getHelper returns null after onDestroy; the tag is returned as it
                // is.
                Log.e("Lang", "getHelper is not set!");
            }
            return tag;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // onPostCreate runs after the subclass's onCreate has set its layout, so addContentView
        // lays the overlay over that content and fills the window; getLoaderView may already have
        // built it.
        if (mLoaderView == null) {
            mLoaderView = LoaderView_.build(this);
            addContentView(mLoaderView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // Registration failures are ignored; the receiver stays registered until onDestroy.
        try {
            registerReceiver(sDestroyBroadcastReceiver,
                sDestroyBroadcastIntentFilter);
        } catch (Throwable e) {

        }
        // A stored screen request redirects: "ma"/"map" and "rides"/"overview" target
        // MainActivity's map or ride list, "me" the messages and "ss" the settings. For
        // MainActivity targets another activity leaves the request set, so MainActivity's own
        // onPostCreate switches in place and clears it. For messages and settings the request is
        // cleared before leaving.
        Preferences_ prefs = new Preferences_(this);
        if (prefs.screen().get() != null) {
            Log.d("SCREEN", prefs.screen().get() + " :: " + prefs.subscreen().get());
            String screen = prefs.screen().get();
            prefs.subscreen().get();
            if ("ma".equalsIgnoreCase(screen) || "map".equalsIgnoreCase(screen)) {
                if (!(this instanceof MainActivity)) {
                    Intent i = new Intent(this, MainActivity_.class);
                    this.finish();
                    this.startActivity(i);
                } else {
                    ((MainActivity) this).onSwitchKaart();
                    prefs.screen().put(null);
                }
            } else if ("rides".equalsIgnoreCase(screen) || "overview".equalsIgnoreCase(screen)) {
                if (!(this instanceof MainActivity)) {
                    Intent i = new Intent(this, MainActivity_.class);
                    this.finish();
                    this.startActivity(i);
                } else {
                    ((MainActivity) this).showRides();
                    prefs.screen().put(null);
                }
            } else if ("me".equalsIgnoreCase(screen)) {
                if (!(this instanceof BerichtenActivity)) {
                    Intent i = new Intent(this, BerichtenActivity_.class);
                    this.finish();
                    this.startActivity(i);
                    prefs.screen().put(null);
                }
            } else if ("ss".equalsIgnoreCase(screen)) {
                if (!(this instanceof InstellingenActivity)) {
                    Intent i = new Intent(this, InstellingenActivity_.class);
                    this.finish();
                    this.startActivity(i);
                    prefs.screen().put(null);
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // While logout is set, non-splash activities close as soon as they restart from the
        // stopped state.
        if (logout) {
            if (!(this instanceof SplashScreenActivity)) {
                finish();
            }
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this as the current activity; clearReferences undoes this only while the slot
        // still points here.
        mApplication.setCurrentActivity(this);
        // Stored personal messages are shown again on every resume, except on ride-offer screens.
        List<PersonalMessage> personalMessages = DataService_.getInstance_(this).getPersonalMessages();
        if (!(this instanceof ParallelRitAanbodActivity) && !(this instanceof RitAanbodActivity)) {
            Messages.dialog(getBaseActivity(),
                personalMessages);
        }
        // Unless a subclass takes over EventBus registration, this registration pairs with the
        // unregister in onPause.
        if (!hasOverridenEventbusRegistration())
            EventBus.getDefault().register(this);
        // Only the dev flavour adds a logger that toasts ride events; the null check keeps one
        // logger per activity.
        if ("dev".equals(BuildConfig.FLAVOR)) {
            if (toastEventLogger == null) {
                toastEventLogger = new ToastEventLogger(this);
                EventBus.getDefault().register(toastEventLogger);
            }
        }
    }

    @Override
    protected void onPause() {
        // The current-activity slot is cleared before super.onPause runs.
        clearReferences();
        super.onPause();
        if (!hasOverridenEventbusRegistration())
            EventBus.getDefault().unregister(this);

        if ("dev".equals(BuildConfig.FLAVOR)) {
            if (toastEventLogger != null) {
                EventBus.getDefault().unregister(toastEventLogger);
                toastEventLogger = null;
            }
        }
    }

    /**
     * Connection failures of the auto-managed Google client, which getGoogleClient wires to this
     * listener, get no handling.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }


    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Exceptions from registering are swallowed, and so are those from unregisterReceiver,
            // which throws when the receiver isn't registered.
            registerReceiver(sBroadcastReceiver, sBroadcastIntentFilter);
        } catch (Throwable e) {

        }
        // The app service tracks activities between onStart and onStop. If it isn't running, every
        // activity other than the splash reports a silent exception naming its class.
        if (Application.getAppService(this) != null)
            Application.getAppService(this).registerActivity(this);
        else if (!(this instanceof SplashScreenActivity_)) {
            new Preferences_(this);
            getErrorReporter().handleSilentException(
                new RuntimeException(
                    "AppService is not running!!! in "
                        + this.getClass().getSimpleName()
                ));

        }
    }

    @Override
    protected void onStop() {

        try {
            unregisterReceiver(sBroadcastReceiver);
        } catch (Throwable e) {

        }
        // Mirrors onStart: the receiver and the app-service registration are undone before
        // super.onStop.
        if (Application.getAppService(this) != null)
            Application.getAppService(this).unregisterActivity(this);
        super.onStop();
    }

    /**
     * Get a helper for this action.
     */
    public LangFileDatabaseHelper getHelper() {
        // Before onCreate this throws, and after onDestroy it returns null; a null helper between
        // the two also throws. Callers such as getString catch these cases.
        if (helper == null) {
            if (!created) {
                throw new IllegalStateException(
                    "A call has not been made to onCreate() yet so the helper is null");
            } else if (destroyed) {
                return null;
            } else {
                throw new IllegalStateException("Helper is null for some unknown reason");
            }
        } else {
            return helper;
        }
    }

    /**
     * Call only between onCreate and onDestroy: earlier, getHelper throws, and later it returns
     * null, so this call fails.
     */
    public ConnectionSource getConnectionSource() {
        return getHelper().getConnectionSource();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper is obtained before super.onCreate, so code that runs during it, such as
        // restored fragments calling getString, can already use it.
        if (helper == null) {
            helper = getHelperInternal(this);
            created = true;
        }
        super.onCreate(savedInstanceState);
        // Every activity keeps the screen on while it is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mApplication = (Application) getApplicationContext();

        // Reconnects only a client that was already built; getGoogleClient builds one on demand.
        if (mGoogleClient != null) {
            if (!mGoogleClient.isConnected() && !mGoogleClient.isConnecting())
                mGoogleClient.connect();
        }
        locationChecker = new Runnable() {

            @Override
            public void run() {
                Utils.checkGPS(BaseActivity.this);
            }
        };

    }

    /**
     * Subclasses return true to manage EventBus registration themselves; onResume and onPause then
     * skip it.
     */
    protected boolean hasOverridenEventbusRegistration() {
        return false;
    }

    /**
     * Delivered only while registered (from onResume to onPause by default); finishes this
     * activity unless the event excludes it.
     */
    public void onEvent(FinishActivityEvent event) {
        try {
            if (!event.isActivityExcluded(this)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Release order: current-activity slot, framework destroy, database helper, then the
        // logout receiver. destroyed is set last, after which getHelper returns null.
        clearReferences();
        super.onDestroy();

        releaseHelper(helper);

        try {
            unregisterReceiver(sDestroyBroadcastReceiver);
        } catch (Throwable e) {

        }
        destroyed = true;
    }

    /**
     * This is called internally by the class to populate the helper object instance. This should not
     * be called directly by client code unless this is a test class. If you are overriding {@link
     * #onCreate(Bundle)}, you will have to call through to this super method to set the helper
     * field.
     */
    protected LangFileDatabaseHelper getHelperInternal(Context context) {

        @SuppressWarnings("unchecked")
        LangFileDatabaseHelper newHelper = LangFileDatabaseHelper.OpenHelperManager.getHelper(context,
            LangFileDatabaseHelper.class);
        return newHelper;
    }

    /**
     * Release the helper that was previously looked up. This should not be called directly by client
     * code unless this is a test class. This is called internally by the class when {@link
     * #onDestroy()} is called.
     */
    protected void releaseHelper(LangFileDatabaseHelper helper) {
        // Ignores its argument: it releases through the shared manager and nulls the field.
        LangFileDatabaseHelper.OpenHelperManager.releaseHelper();
        this.helper = null;
    }

    @Override
    public String toString() {
        // Simple class name and hash code in hex, for example "MainActivity_@1a2b3c".
        return String.format("%s@%s", getClass().getSimpleName(),
            Integer.toHexString(super.hashCode()));
    }

    private void clearReferences() {
        // Clears the slot only if it still points here, so an activity that resumed later keeps
        // its entry.
        Activity currActivity = mApplication.getCurrentActivity();
        if (currActivity != null && currActivity.equals(this))
            mApplication.setCurrentActivity(null);
    }

    /**
     * Lazily builds a client for the Places geo-data and location APIs. enableAutoManage ties it
     * to this activity's lifecycle with client id 0 and sends failures to onConnectionFailed, and
     * connect is called right after building.
     */
    public GoogleApiClient getGoogleClient() {

        if (mGoogleClient != null)
            return mGoogleClient;
        else {
            mGoogleClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(BaseActivity.this, 0, BaseActivity.this)
                .addApi(Places.GEO_DATA_API)
                .addApi(LocationServices.API)
                .build();
            mGoogleClient.connect();
        }
        return mGoogleClient;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled settings request gets a reaction, a dialog with the translated
        // "popup_gps_disabled" text; all other codes and results pass through.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        new AlertDialog.Builder(this)
                            .setMessage(getString("popup_gps_disabled"))
                            .setPositiveButton(android.R.string.ok,
                                null)
                            .show();
                        break;
                    default:
                        break;
                }
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Dev-only subscriber that toasts ride events. It holds the activity through a weak reference,
     * so its EventBus registration doesn't keep the activity alive.
     */
    public static class ToastEventLogger {

        private final WeakReference<BaseActivity> ref;

        public ToastEventLogger(BaseActivity activity) {
            ref = new WeakReference<BaseActivity>(activity);
        }

        /**
         * The onEventMainThread handlers are delivered on the UI thread, where the Toast must be
         * shown.
         */
        public void onEventMainThread(OnActiveRitChange event) {
            showEvent(event);
        }

        public void onEventMainThread(RitstatusUpdateEvent event) {
            showEvent(event);
        }

        public void onEventMainThread(OnRitStatusChange event) {
            showEvent(event);
        }

        private void showEvent(Object event) {

            // Skips the toast when the activity is gone or finishing; errors from the toast are
            // ignored.
            if (ref != null && ref.get() != null && !ref.get().isFinishing())
                try {
                    Toast.makeText(ref.get(), event.toString(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }

        }
    }

}
