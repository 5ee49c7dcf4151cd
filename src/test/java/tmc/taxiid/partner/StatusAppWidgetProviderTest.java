package tmc.taxiid.partner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import server.BackendServer;
import tmc.taxiid.partner.activities.SplashScreenActivity_;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.services.AppService;

/** The home-screen status widget follows the data poll and opens the app. */
@RunWith(RobolectricTestRunner.class)
public class StatusAppWidgetProviderTest {

    /** Anna de Vries (driver 1) in the seed. */
    private static final String TOKEN = "anna-7f3a9c";

    private BackendServer server;

    @Before
    public void startBackend() throws IOException {
        AppHarness.newProcess();
        server = AppHarness.startBackend(TOKEN);
    }

    @After
    public void stopBackend() {
        AppHarness.stopBackend(server);
    }

    @Test
    public void widgetShowsEachPollsStatusAndOpensTheApp() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(StatusAppWidgetProvider.class, R.layout.status_appwidget);
        // nothing polled yet: the stored defaults
        assertStatus(widgets.getViewFor(id), "Offline", R.drawable.grey_button);

        new Preferences_(app).systemStatus().put("free");
        AppService service = AppHarness.startAppService();
        AppHarness.idleUntil(() -> shadowOf(service).getLastForegroundNotification() != null);
        View widget = widgets.getViewFor(id);
        assertStatus(widget, "main_button_text_free", R.drawable.green_button);

        widget.findViewById(R.id.status_button).performClick();
        assertEquals(SplashScreenActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertStatus(View widget, String text, int background) {
        assertEquals("Taxi status:\n" + text, ((TextView) widget.findViewById(R.id.status_info)).getText().toString());
        assertEquals(background, shadowOf(widget.findViewById(R.id.button_layout).getBackground()).getCreatedFromResId());
    }
}
