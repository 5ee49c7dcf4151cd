/*
 * Tests the favourite-drivers screen against the test backend. Colleagues are listed under letter
 * headers with an alphabet index beside them, and a tap toggles a driver's star. Each toggle is
 * confirmed on the server through isBramFavourite, which reads the first driver under B. Failures
 * come from stopping the backend: the screen must then report the error and leave the star as it
 * was.
 */
package tmc.taxiid.partner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.RestService;

/** Favourite drivers: the colleagues by letter; a tap stars or unstars one on the server. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteDriversActivityTest {

    /** Anna de Vries (driver 1); her colleagues are Anna (Utrecht), Bram, Chris and Dewi. */
    private static final String TOKEN = "anna-7f3a9c";

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend(TOKEN);

    @Before
    public void startApp() {
        AppHarness.startApp();
    }

    @Test
    public void tappingADriverTogglesTheStar() {
        FavoriteDriversActivity_ screen = Robolectric.buildActivity(FavoriteDriversActivity_.class).setup().get();
        // A child count above zero shows that the rows have been laid out, meaning the list data
        // has arrived.
        AppHarness.idleUntil(() -> screen.mListView.getChildCount() > 0);
        ListAdapter letters = screen.mListViewAlphabet.getAdapter();
        // The first four index entries are joined together, one letter per group of colleagues.
        assertEquals("ABCD", "" + letters.getItem(0) + letters.getItem(1) + letters.getItem(2) + letters.getItem(3));

        // header A, Anna, header B, Bram
        assertEquals("Bram Jansen", screen.mAdapter.getItem(3).favoriteDriver.driver_name);
        // Row 3 is used because every letter group starts with a header row: 0 is header A, 1 is
        // the A driver, 2 is header B and 3 is the B driver.
        shadowOf(screen.mListView).performItemClick(3);
        // Two taps on the same row toggle the star on and then off, and the server is checked
        // after each tap.
        AppHarness.idleUntil(() -> isBramFavourite());
        shadowOf(screen.mListView).performItemClick(3);
        AppHarness.idleUntil(() -> !isBramFavourite());
    }

    @Test
    public void starThatCannotBeSavedIsUndoneAndToldAbout() {
        FavoriteDriversActivity_ screen = Robolectric.buildActivity(FavoriteDriversActivity_.class).setup().get();
        AppHarness.idleUntil(() -> screen.mListView.getChildCount() > 0);
        shadowOf(screen.mListView).performItemClick(3);
        AppHarness.idleUntil(() -> isBramFavourite());
        backend.server.stop();

        // unstarring Bram and starring Anna (Utrecht) both fail
        AlertDialog carPicker = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog left by the first star is held as carPicker, so a newer latest dialog shows
        // that the failed unstar reported an error.
        shadowOf(screen.mListView).performItemClick(3);
        AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != carPicker);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString("error_message_noconnection"), shadowOf(first).getMessage().toString());
        // After the failed save the star is still set on the row.
        assertTrue(screen.mAdapter.getItem(3).favoriteDriver.is_favorite);
        shadowOf(screen.mListView).performItemClick(1);
        AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        // The other colleague was not a favourite and stays unstarred after the failed attempt.
        assertFalse(screen.mAdapter.getItem(1).favoriteDriver.is_favorite);
    }

    @Test
    public void listThatCannotBeLoadedIsToldAbout() {
        backend.server.stop();
        Robolectric.buildActivity(FavoriteDriversActivity_.class).setup();
        AppHarness.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Kan favorieten niet chauffeurs niet inladen.", ShadowToast.getTextOfLatestToast());
    }

    private static boolean isBramFavourite() {
        // Drivers are grouped in an object keyed by letter. The path chain yields false if any key
        // or index is missing, so an absent list reads as not a favourite.
        return RestService.parseResponse(HttpRequest.get("getFavoriteDrivers", TOKEN, null).second)
                .path("drivers").path("B").path(0).path("is_favorite").asBoolean();
    }
}
