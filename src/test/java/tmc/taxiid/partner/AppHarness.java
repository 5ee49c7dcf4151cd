package tmc.taxiid.partner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.BackendServer;
import tmc.taxiid.partner.activities.SplashScreenActivity_;
import tmc.taxiid.partner.activities.main.MainActivity_;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.services.AppService;
import tmc.taxiid.partner.services.AppService_;
import tmc.taxiid.partner.services.LoginManager_;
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
        // The poll and the login keep the Application (and its preferences) they were made with:
        // one a process on Android, one a test here, so each test gets its own
        for (Class<?> single : new Class<?>[] {PollService_.class, LoginManager_.class}) {
            try {
                java.lang.reflect.Field instance = single.getDeclaredField("instance_");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        BackendServer server = BackendServer.start(0);
        System.setProperty(RestService.BACKEND_URL_PROPERTY, server.getBaseUrl());
        RestService_.getInstance_(RuntimeEnvironment.getApplication());
        new Preferences_(RuntimeEnvironment.getApplication()).token().put(token);
        return server;
    }

    public static void stopBackend(BackendServer server) {
        server.stop();
        System.clearProperty(RestService.BACKEND_URL_PROPERTY);
    }

    /** As a rule: the backend replacement with the driver's token for each test, and AppService running. */
    public static TestRule backend(final String token) {
        return (base, description) -> new Statement() {
            @Override
            public void evaluate() throws Throwable {
                BackendServer server = startBackend(token);
                try {
                    startAppService();
                    base.evaluate();
                } finally {
                    stopBackend(server);
                }
            }
        };
    }

    /** Creates AppService_ and lets Application bind it, as Android does on the app's first call. */
    public static AppService startAppService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppService service = Robolectric.buildService(AppService_.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppService_.class), service.onBind(null));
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
        Intent intent = new Intent(app, TaxiIDGCMListenerService.class).putExtra("from", "test");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Robolectric.buildService(TaxiIDGCMListenerService.class, intent).create().startCommand(0, 1);
        final Intent[] start = new Intent[1];
        idleUntil(() -> {
            Intent next = start[0] != null ? start[0] : shadowOf(app).getNextStartedService();
            if (next != null && next.hasExtra("pushMessage")) {
                start[0] = next;
            }
            return start[0] != null;
        });
        Application.getInstance().getAppService().onStartCommand(start[0], 0, 1);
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
            if (carPicker != null && carPicker.isShowing()) {
                shadowOf(carPicker).clickOnItem(0);
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity_.class.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return Robolectric.buildActivity(MainActivity_.class, started[0]).setup().get();
    }

    /** The next start of this activity (other starts are passed over), once the app has made it. */
    public static Intent started(final Class<?> activity) {
        final Intent[] start = new Intent[1];
        idleUntil(() -> {
            Intent next = start[0] != null ? start[0] : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                start[0] = next;
            }
            return start[0] != null;
        });
        return start[0];
    }

    /**
     * Idles the paused main looper until the condition holds, 10 s at most; its clock moves on
     * with the real one, so delayed posts run too.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not met within 10 s", condition.getAsBoolean());
    }
}
