package tmc.taxiid.partner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;
import tmc.taxiid.partner.activities.SplashScreenActivity_;
import tmc.taxiid.partner.activities.main.MainActivity_;
import tmc.taxiid.partner.data.LangFileDatabaseHelper;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.events.OnGpsStatusChange;
import tmc.taxiid.partner.map.MarkerManager_;
import tmc.taxiid.partner.services.AppService;
import tmc.taxiid.partner.services.AppService_;
import tmc.taxiid.partner.services.LocationService;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.services.PollService;
import tmc.taxiid.partner.services.PollService_;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.services.RestService_;

/**
 * Test helper: the backend replacement with a driver's token stored as after a login, the app's
 * AppService running and bound, and the start-up sequence, the way the app's screens expect them.
 */
public final class AppHarness {

    private AppHarness() {
    }

    /** Starts the backend replacement on a free port, points the app at it and stores the token. */
    public static BackendServer startBackend(String token) throws IOException {
        // Runs before anything starts, so state a previous test left behind is gone even if its
        // after() never ran.
        resetApp();
        BackendServer server = BackendServer.start(0);
        System.setProperty(RestService.BACKEND_URL_PROPERTY, server.getBaseUrl());
        // Fetched only once the URL property points at the replacement.
        RestService_.getInstance_(RuntimeEnvironment.getApplication());
        // Stored as a login would store it, so the app's calls go out as this driver.
        new Preferences_(RuntimeEnvironment.getApplication()).token().put(token);
        return server;
    }

    /**
     * Robolectric gives each test a new Application but keeps the app's static singletons (with the
     * previous test's context, token, car and databases), the event bus, the alarm guard, the
     * background poll's wake lock and the GPS states: they are dropped (the taxi marker poll's timer
     * stopped), so each test starts as a freshly started app. The location threads of the test's
     * AppServices, which are never destroyed, are stopped too: else one would outlive its test and post
     * its reboot, which builds PollService_ and LoginManager_ again with its own context, into a later
     * test.
     */
    private static void resetApp() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // LocationService is a Thread. Every live one is stopped, whichever test started it.
            if (thread instanceof LocationService) {
                LocationService location = (LocationService) thread;
                location.stopSelf();
                ReflectionHelpers.callInstanceMethod(location, "stopListening");
                location.interrupt();
                try {
                    // At most 5 s, so a thread that does not end cannot hang the run. After that
                    // it is left running.
                    location.join(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Read before instance_ is cleared below. Once cleared, the old poll's marker timer can no
        // longer be reached to stop it.
        PollService poll = ReflectionHelpers.getStaticField(PollService_.class, "instance_");
        if (poll != null) {
            poll.setTaxiMarkerPollingOn(false);
        }
        try {
            for (Class<?> c : new Class<?>[]{LoginManager_.class, PollService_.class, MarkerManager_.class}) {
                clearStatic(c, "instance_");
            }
            clearStatic(LocationService.class, "sInstance");
            clearStatic(WakefullLocationService.class, "lockStatic");
            clearStatic(AppService.class, "sInstance");
            clearStatic(AppService.class, "hInstance");
            // Dropping the default bus drops every subscriber the previous test registered.
            clearStatic(EventBus.class, "defaultInstance");
            Field fetching = LangFileDatabaseHelper.class.getDeclaredField("isFetchingLang");
            fetching.setAccessible(true);
            // Back to false, as a static boolean starts in a fresh process.
            fetching.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Both database helpers are dropped, so the next test opens its databases with its own
        // context.
        com.j256.ormlite.android.apptools.OpenHelperManager.setHelper(null);
        LangFileDatabaseHelper.OpenHelperManager.setHelper(null);
        BaseActivity.resetLangCache();
        // Zero, as in a fresh process.
        OnAlarmReceiver.preventDOS = 0;
        Map<?, ?> gpsStates = ReflectionHelpers.getStaticField(OnGpsStatusChange.class, "stati");
        synchronized (gpsStates) {
            gpsStates.clear();
            ReflectionHelpers.<Map<?, ?>>getStaticField(OnGpsStatusChange.class, "stati_time").clear();
        }
    }

    private static void clearStatic(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // A null owner suits only static fields. For an instance field it throws
        // NullPointerException.
        field.set(null, null);
    }

    public static void stopBackend(BackendServer server) {
        server.stop();
        System.clearProperty(RestService.BACKEND_URL_PROPERTY);
    }

    /**
     * For each test: the backend replacement with this driver's token, and the app's service; after
     * the test the replacement stops and the app's statics are dropped.
     */
    public static final class Backend extends ExternalResource {
        private final String token;
        private final boolean service;
        private final boolean online;
        public BackendServer server;
        public AppService appService;

        public Backend(String token) {
            // Starts the service but sets up neither the GPS fix nor the free status.
            this(token, true, false);
        }

        /**
         * Online: the driver's last status was free, and each test begins after the service's first
         * poll (startAppServiceOnline); else the test starts the service itself.
         */
        public Backend(String token, boolean online) {
            // online sets both flags: an online test always has the service running.
            this(token, online, online);
        }

        private Backend(String token, boolean service, boolean online) {
            this.token = token;
            this.service = service;
            this.online = online;
        }

        @Override
        protected void before() throws IOException {
            server = startBackend(token);
            if (online) {
                appService = startAppServiceOnline();
            } else if (service) {
                appService = startAppService();
            }
        }

        @Override
        protected void after() {
            stopBackend(server);
            // Runs after the server stops, so the service's location threads are stopped before
            // the next test starts.
            resetApp();
        }
    }

    /** Creates AppService_ and lets Application bind it, as Android does on the app's first call. */
    public static AppService startAppService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppService service = Robolectric.buildService(AppService_.class).create().get();
        // Robolectric binds only services registered this way. The binder is the one this instance
        // returns.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppService_.class), service.onBind(null));
        // This first call makes Application bind. The connection arrives through the looper, so
        // until then the getter returns null.
        Application.getInstance().getAppService();
        idleUntil(() -> Application.getInstance().getAppService() != null);
        return service;
    }

    /**
     * Delivers a push as Play services does: the app's listener service is started with the push's
     * extras (key, value, ...); the AppService start it asks for reaches the running service, as
     * Android delivers it.
     */
    public static void push(String... extras) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TaxiIDGCMListenerService.class).putExtra("from", "gcm");
        // Extras come in key/value pairs. An odd count throws on the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Robolectric.buildService(TaxiIDGCMListenerService.class, intent).create().startCommand(0, 1);
        final Intent[] start = new Intent[1];
        idleUntil(() -> {
            // Each started service is taken off the queue once. Starts without a "pushMessage"
            // extra are passed over.
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && next.hasExtra("pushMessage")) {
                start[0] = next;
            }
            return start[0] != null;
        });
        // The start the listener asked for is handed to the running service here. Robolectric only
        // records it.
        Application.getInstance().getAppService().onStartCommand(start[0], 0, 1);
    }

    /**
     * Starts AppService_ for a driver whose last status was free, on the Damrak with a GPS fix, and
     * waits for its first poll: the status notification shows.
     */
    public static AppService startAppServiceOnline() {
        // The fix and the free status are set before the service starts, so its first poll has
        // both.
        setLocation(52.3744, 4.8959);
        new Preferences_(RuntimeEnvironment.getApplication()).systemStatus().put("free");
        AppService service = startAppService();
        // The foreground notification marks that the first poll has run.
        idleUntil(() -> shadowOf(service).getLastForegroundNotification() != null);
        return service;
    }

    /**
     * Runs the app's start-up sequence from its launcher screen (the first car when it asks which
     * one) and returns the main screen that it opens.
     */
    public static MainActivity_ startApp() {
        Robolectric.buildActivity(SplashScreenActivity_.class).setup();
        final Intent[] started = new Intent[1];
        idleUntil(() -> {
            AlertDialog carPicker = ShadowAlertDialog.getLatestAlertDialog();
            // Picks the first car each time the picker shows during start-up.
            if (carPicker != null && carPicker.isShowing() && carPicker.getListView() != null) {
                shadowOf(carPicker).clickOnItem(0);
            }
            // Other activities started on the way are taken off the queue and skipped.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity_.class.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return Robolectric.buildActivity(MainActivity_.class, started[0]).setup().get();
    }

    /** The phone's GPS reports this position, as Android's location manager hands it on. */
    public static void setLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // 5 m accuracy, stamped with the current time.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /** Clicks the item with this title in the popup menu that is showing. */
    public static void clickPopupItem(String title) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no popup menu is showing", popup != null && popup.isShowing());
        // The popup's content must be a ListView, or the cast throws.
        ListView list = (ListView) popup.getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            // Items match by the text of their toString, compared exactly.
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // No item view is passed. Position and id are both i.
                list.performItemClick(null, i, i);
                // Runs what the click posted.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(title + " is not in the popup menu");
    }

    /** The view under root that shows this text, or null. */
    public static View findText(View root, String text) {
        // Depth first, in child order: the first exact match wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the list that shows this text. */
    public static View row(ListView list, String text) {
        View view = findText(list, text);
        assertTrue(text + " is not in the list", view != null);
        // Climbs up to the direct child of the list, which is the row.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Clicks the view under root that shows this text, or the clickable view around it. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        assertTrue(text + " is not on screen", view != null);
        // Climbs to the nearest ancestor with a click listener. If none has one, the topmost view
        // is clicked.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the app starts an activity of the class, and returns the intent that starts it. */
    public static Intent awaitStarted(Class<?> activity) {
        final Intent[] started = new Intent[1];
        idleUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /**
     * Idles the paused main looper until the condition holds, 10 s at most; its clock moves on
     * with the real one, so delayed posts run too.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round moves the looper clock on 10 ms and sleeps 10 ms, so delayed posts come
            // due about when they would in real time. 10 s is about 1000 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Checks once more, so a condition met right at the deadline still passes.
        assertTrue("condition not met within 10 s", condition.getAsBoolean());
    }
}
