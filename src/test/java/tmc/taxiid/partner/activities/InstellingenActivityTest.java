/*
 * Tests the settings list, opened through the screen value that a push leaves in the preferences.
 * Rows are clicked by position through clickRow, which returns the intent that the click started,
 * or null if it started none. Rows that open dialogs are checked by title with dialogTitled, and
 * the logout row is checked through the login manager. The row numbers are fixed, so a reordered
 * list means changing them all here.
 */
package tmc.taxiid.partner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.zendesk.sdk.support.SupportActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.activities.main.MainActivity_;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.services.LoginManager_;

/** The settings screen from its deep link: each row opens what it names, the others do nothing. */
@RunWith(RobolectricTestRunner.class)
public class InstellingenActivityTest {

    /** Anna de Vries (driver 1) in the seed. */
    private static final String TOKEN = "anna-7f3a9c";

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend(TOKEN);
    private InstellingenActivity_ settings;

    @Before
    public void startApp() {
        AppHarness.startApp();
    }

    @Test
    public void deepLinkOpensSettingsWhoseRowsOpenWhatTheyName() {
        // A push's screen "ss" sends the next screen that opens to the settings
        new Preferences_(RuntimeEnvironment.getApplication()).screen().put("ss");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(InstellingenActivity_.class.getName(), next.getComponent().getClassName());
        settings = Robolectric.buildActivity(InstellingenActivity_.class, next).setup().get();

        // title, driver, header and version rows
        for (int row : new int[]{0, 1, 4, 10}) {
            assertNull(clickRow(row));
        }
        assertEquals(FavoriteDriversActivity_.class.getName(), clickRow(5).getComponent().getClassName());
        assertEquals(FavoriteAddressesActivity_.class.getName(), clickRow(6).getComponent().getClassName());
        assertEquals(LocatieBepalingActivity_.class.getName(), clickRow(7).getComponent().getClassName());
        assertEquals(SupportActivity.class.getName(), clickRow(9).getComponent().getClassName());

        clickRow(3);
        AppHarness.idleUntil(() -> dialogTitled("scherm_voertuig_titel"));
        // For this driver in the seed, the vehicle dialog offers three entries.
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        clickRow(8);
        AppHarness.idleUntil(() -> dialogTitled("scherm_taal_titel"));

        clickRow(2);
        // Row 2 logs out, and the test waits until the login manager no longer reports a login.
        AppHarness.idleUntil(() -> !LoginManager_.getInstance_(settings).isLoggedIn());
        assertFalse(LoginManager_.getInstance_(settings).isLoggedIn());
    }

    /**
     * getNextStartedActivity also removes the intent from the shadow's queue, so each call sees
     * only what its own click started.
     */
    private Intent clickRow(int row) {
        shadowOf(settings.mListView).performItemClick(row);
        return shadowOf(settings).getNextStartedActivity();
    }

    private boolean dialogTitled(String tag) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // This is true only when the latest dialog is showing and its title matches the string
        // looked up by tag. contentEquals is used because the title is a CharSequence.
        return dialog != null && dialog.isShowing() && settings.getString(tag).contentEquals(shadowOf(dialog).getTitle());
    }
}
