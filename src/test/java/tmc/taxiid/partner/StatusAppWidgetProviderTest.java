/*
 * Creates a status widget through the shadow widget manager and reads its rendered views. Before
 * any poll it must show "Offline" on the grey background. After the app service starts online it
 * must show "Status: free" on the green one, and tapping its button must start the splash screen.
 */
package tmc.taxiid.partner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import tmc.taxiid.partner.activities.SplashScreenActivity_;
import tmc.taxiid.partner.data.Preferences_;

/** The home-screen status widget follows the data poll and opens the app. */
@RunWith(RobolectricTestRunner.class)
public class StatusAppWidgetProviderTest {

    /** Anna de Vries (driver 1) in the seed. */
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend("anna-7f3a9c", false);

    @Test
    public void widgetShowsEachPollsStatusAndOpensTheApp() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(StatusAppWidgetProvider.class, R.layout.status_appwidget);
        // nothing polled yet: the stored defaults; the text the language lacks has it fetched
        assertStatus(widgets.getViewFor(id), "Offline", R.drawable.grey_button);
        // A value above zero means a language retrieval time was stored, so the fetch has finished
        // before the app service starts.
        AppHarness.idleUntil(() -> new Preferences_(app).lastLanguageRetrieval().get() > 0);

        AppHarness.startAppServiceOnline();
        View widget = widgets.getViewFor(id);
        assertStatus(widget, "Status: free", R.drawable.green_button);

        widget.findViewById(R.id.status_button).performClick();
        // Under Robolectric the click only records the started intent, so the test reads the next
        // started activity rather than a running screen.
        assertEquals(SplashScreenActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertStatus(View widget, String text, int background) {
        // Every state shares the "Taxi status:" prefix and a line break before the status text.
        assertEquals("Taxi status:\n" + text, ((TextView) widget.findViewById(R.id.status_info)).getText().toString());
        // The background is checked by the drawable resource it was created from, for example
        // R.drawable.green_button.
        assertEquals(background, shadowOf(widget.findViewById(R.id.button_layout).getBackground()).getCreatedFromResId());
    }
}
