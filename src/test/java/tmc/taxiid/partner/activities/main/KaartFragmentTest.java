package tmc.taxiid.partner.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.activities.FavoriteAddressesActivity_;

/** Colleagues around the driver, on the map and in the list of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class KaartFragmentTest {

    /** Anna de Vries (driver 1) in the seed; her colleagues are Bram, Chris, Dewi and another Anna. */
    private static final String TOKEN = "anna-7f3a9c";

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend(TOKEN);

    /** A phone's pixel density, so the map keeps room inside the padding (in pixels) it sets. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void colleaguesOnTheMapAndInTheList() {
        // Anna waits at the Leidseplein, where Bram (free, an 8-seat van) stands too
        AppHarness.setLocation(52.364, 4.8828);
        // The position is set before the app starts, so the map's first fix already puts the
        // driver where the free colleague stands.
        MainActivity_ main = AppHarness.startApp();
        // Offline, the app polls no colleagues: Anna goes free and opens the map tab again
        TextView status = main.findViewById(R.id.status_button);
        // Going free starts the colleague polling that the list checks further down.
        status.performClick();
        // The click only asks for the change; the label shows the new status once it has gone
        // through.
        AppHarness.idleUntil(() -> "Status: free".equals(status.getText().toString()));
        // Leaving the map ends its location updates: back on it, the phone has as many listeners
        LocationManager locations = main.getSystemService(LocationManager.class);
        KaartFragment first = (KaartFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Listeners are counted only once the map has zoomed in, so its own location request is
        // among them.
        AppHarness.idleUntil(() -> first.theMap.getZoom() == 15f);
        int listeners = shadowOf(locations).getLocationUpdateListeners().size();
        AppHarness.clickText(main.mMainBarView, "Rides");
        AppHarness.clickText(main.mMainBarView, "Map");
        // Looked up again: coming back to the map tab may put a new fragment in the container.
        KaartFragment kaart = (KaartFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        AppHarness.idleUntil(() -> kaart.theMap.getZoom() == 15f);
        // An equal count means the first visit's listener was removed when the map was left, not
        // kept next to the new one.
        assertEquals(listeners, shadowOf(locations).getLocationUpdateListeners().size());
        View mapView = ((Fragment) kaart.theMap).getView();
        ListView list = kaart.mListView;
        // A second click on the tab already shown opens its map / list switch.
        AppHarness.clickText(main.mMainBarView, "Map");
        AppHarness.clickPopupItem("List");
        AppHarness.idleUntil(() -> AppHarness.findText(list, "Bram Jansen") != null && AppHarness.findText(list, "Chris Bakker") != null);
        // Four rows: the colleagues only, not the driver herself.
        assertEquals(4, list.getAdapter().getCount());
        View bram = AppHarness.row(list, "Bram Jansen");
        // "0.0 km" because he stands on the exact position set above.
        assertEquals("0.0 km", text(bram, R.id.txtDistance));
        assertEquals("8", text(bram, R.id.txtPersonCapacity));
        View chris = AppHarness.row(list, "Chris Bakker");
        assertEquals("0.7 km", text(chris, R.id.txtDistance));
        // The other Anna has no car: no seats to show
        assertEquals(View.INVISIBLE, AppHarness.row(list, "Anna de Vries").findViewById(R.id.txtPersonCapacity).getVisibility());
        // Her row, used again for Bram, shows his car
        View annas = list.getAdapter().getView(list.getPositionForView(AppHarness.row(list, "Anna de Vries")), null, list);
        // Handing in a row whose seat count is hidden checks that the adapter shows the taxi image
        // again when it reuses that row.
        View reused = list.getAdapter().getView(list.getPositionForView(bram), annas, list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.imgTaxi).getVisibility());

        // Calling a colleague asks first
        chris.findViewById(R.id.phoneButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to call the driver?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the dialog's click posted to the main thread before looking for the started
        // call.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+31612345003", call.getDataString());

        // Bram is on the map where Anna looks: his row shows him there
        AppHarness.clickText(bram, "Bram Jansen");
        // Picking a row switches the map tab back from list to map.
        assertEquals(View.VISIBLE, mapView.getVisibility());
        assertTrue(AppHarness.findText(main.mMainBarView, "Map") != null);

        // The map's refresh button spins until the next partner poll has come in
        View refresh = mapView.findViewById(R.id.btnRefresh);
        refresh.performClick();
        // The spin starts at once on the click.
        assertTrue(refresh.getAnimation() != null);
        // The animation is cleared only when the poll's answer has arrived.
        AppHarness.idleUntil(() -> refresh.getAnimation() == null);

        // The filter tab asks the backend for the free colleagues only
        AppHarness.clickText(main.findViewById(R.id.filterTabs), "Available");
        // Two rows are left, so the filter is applied by the backend's answer rather than by
        // hiding rows.
        AppHarness.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertTrue(AppHarness.findText(list, "Chris Bakker") == null);

        // The company's bar message links to its page
        TextView bar = main.findViewById(R.id.freeVersionBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Only the end is compared: the bar puts text of its own before the company's message.
        assertTrue(bar.getText().toString().endsWith("Road works on the Damrak this week"));
        bar.performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://taxicentrum.example/news", link.getDataString());

        // In the list, the last entry of the favourite addresses is "add": it opens the favourites
        AppHarness.clickText(main.mMainBarView, "Map");
        AppHarness.clickPopupItem("List");
        Spinner favourites = main.findViewById(R.id.favoAddressesSpinner);
        assertEquals(View.VISIBLE, favourites.getVisibility());
        // The last index is the "add" entry, whatever the number of saved addresses.
        favourites.setSelection(favourites.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes each intent it returns, so this loop works through
        // earlier starts until the favourites screen comes up.
        AppHarness.idleUntil(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(FavoriteAddressesActivity_.class.getName());
        });
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView in that row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
