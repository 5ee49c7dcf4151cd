/*
 * Tests two help routes with the backend rule and a started app. Row 9 of the settings list must
 * start the support library's SupportActivity, which shows the driver's name, company and licence
 * plate but not the login token. HelpActivity must load its web page in the app language.
 */
package tmc.taxiid.partner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendesk.sdk.support.SupportActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tmc.taxiid.partner.AppHarness;

/** Help: the help desk's support screen from the settings, and the help pages. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /** Anna de Vries (driver 1, car 12-TX-34) in the seed. */
    private static final String TOKEN = "anna-7f3a9c";

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend(TOKEN);

    @Before
    public void startApp() {
        AppHarness.startApp();
    }

    @Test
    public void settingsHelpOpensSupportWithTheDriversDetails() {
        InstellingenActivity_ settings = Robolectric.buildActivity(InstellingenActivity_.class).setup().get();
        shadowOf(settings.mListView).performItemClick(9);
        // The support screen is built from the intent that the settings row started, so it shows
        // what that intent carries.
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The details are the first child of a ScrollView, which is the first child of the content
        // root, and these casts depend on that layout.
        ScrollView scroll = (ScrollView) ((ViewGroup) support.findViewById(android.R.id.content)).getChildAt(0);
        String shown = ((TextView) scroll.getChildAt(0)).getText().toString();
        assertTrue(shown, shown.contains("Driver: Anna de Vries"));
        assertTrue(shown, shown.contains("Company: 1 Taxi Centrum Amsterdam"));
        assertTrue(shown, shown.contains("Licenseplate: 12-TX-34"));
        // the login token stays out of what goes to the help desk
        assertFalse(shown, shown.contains(TOKEN));
    }

    @Test
    public void helpPageIsLoadedInTheDriversLanguage() {
        HelpActivity_ help = Robolectric.buildActivity(HelpActivity_.class).setup().get();
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The expected page address ends with the language code en.
        assertEquals("https://support-center.example/hc/en", shadowOf(page).getLastLoadedUrl());
    }
}
