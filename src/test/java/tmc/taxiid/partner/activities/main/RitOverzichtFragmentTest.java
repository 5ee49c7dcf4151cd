/*
 * Checks the rides overview on the main screen: its filter tabs, refresh when the backend stops,
 * and the menu each ride row opens. createRides seeds the backend with three rides of different
 * kinds, and openRides starts the app on the rides tab. showTab and chooseFromMenu then drive the
 * tabs and the row menu. Results are read from the list view, the intents the app started and the
 * latest alert dialog. rides() fetches the list view again after the main bar switched screens, so
 * later lookups use the one now shown.
 */
package tmc.taxiid.partner.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.RestService;

/** The rides overview of the main screen and the menu of a ride in it. */
@RunWith(RobolectricTestRunner.class)
public class RitOverzichtFragmentTest {

    /** Anna de Vries (driver 1) in the seed; Bram Jansen (driver 2) is her colleague. */
    private static final String TOKEN = "anna-7f3a9c";
    /**
     * Token of driver 2, used to accept the ride driver 1 sends to that colleague.
     */
    private static final String BRAM = "bram-2d8e41";

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend(TOKEN);

    /**
     * Set by openRides; the navigation part of the test switches back to it after the map tab.
     */
    private MainActivity_ main;
    /**
     * Kept in step with the screen by rides(); a stale reference would search a list that is no
     * longer shown.
     */
    private ListView rides;

    /** Anna's ride to drive (accepted), one at the dispatch, and one she sent to Bram, who took it. */
    private long createRides() {
        // Driver 1's own ride with a client phone number, which the "Contact client" entry dials
        // later; the pickup is 30 minutes ahead.
        long mine = RestService.parseResponse(HttpRequest.post("operatorCreateRit", null, "driver_id", "1",
                "dep_city", "Amsterdam", "dep_adress", "Damrak 1", "telefoon", "+31600000001", "minutes", "30").second).path("rit_id").asLong();
        // Accepting makes it the driver's own ride, the only one on the default tab.
        RestService.parseResponse(HttpRequest.post("acceptRit", TOKEN, "rit_id", Long.toString(mine)).second);
        // No driver is given, so the ride stays at the dispatch and shows only on that tab.
        HttpRequest.post("operatorCreateRit", null, "dep_city", "Amsterdam", "dep_adress", "Rokin 5");
        // Sent directly to driver 2; once that driver accepts it below, it shows under "Sent" and
        // its menu offers "Call driver".
        long sent = RestService.parseResponse(HttpRequest.post("requestNieuweRitDirect", TOKEN, "driver_id", "2", "car_id", "2",
                "company_id", "1", "city", "Amsterdam", "address", "Dam 3", "persons", "1").second).path("rit_id").asLong();
        RestService.parseResponse(HttpRequest.post("acceptRit", BRAM, "rit_id", Long.toString(sent)).second);
        // Returns only the id of the driver's own ride, the one the Details check compares
        // against.
        return mine;
    }

    private void openRides() {
        // Each test opens the app itself, after createRides, so the first load already sees the
        // seeded rides.
        main = AppHarness.startApp();
        AppHarness.clickText(main.mMainBarView, "Rides");
        rides = main.findViewById(R.id.ride_reservations);
    }

    private void showTab(String title, String address) {
        // Switches the filter tab, waits for the expected row, then requires that it is the tab's
        // only row.
        AppHarness.clickText(main.findViewById(R.id.filterTabs), title);
        AppHarness.idleUntil(() -> AppHarness.findText(rides, address) != null);
        assertEquals(1, rides.getAdapter().getCount());
    }

    @Test
    public void tabsListTheRidesOfEachKind() {
        createRides();
        openRides();
        // The default tab holds only the driver's accepted ride, not the dispatch ride or the one
        // sent away.
        AppHarness.idleUntil(() -> AppHarness.findText(rides, "Damrak 1, Amsterdam") != null);
        assertEquals(1, rides.getAdapter().getCount());
        showTab("Sent", "Dam 3, Amsterdam");
        showTab("Rides at the dispatch", "Rokin 5, Amsterdam");

        AppHarness.clickText(main.findViewById(R.id.filterTabs), "Completed");
        View empty = main.findViewById(R.id.geen_ritten);
        // The completed tab is empty at first: the empty view shows and the adapter holds no rows.
        AppHarness.idleUntil(() -> empty.getVisibility() == View.VISIBLE && rides.getAdapter().getCount() == 0);
        assertTrue(AppHarness.findText(empty, "No reservations") != null);

        // A ride finished meanwhile shows after the refresh button
        HttpRequest.post("operatorCreateRit", null, "driver_id", "1", "dep_city", "Amsterdam", "dep_adress", "Overtoom 7");
        // The driver requests a ride for itself and cancels it; the assertions below expect it on
        // the completed tab after refresh.
        long done = RestService.parseResponse(HttpRequest.post("requestNieuweRitZelf", TOKEN, "driver_id", "1", "car_id", "1",
                "company_id", "1", "city", "Amsterdam", "address", "Overtoom 7", "persons", "1").second).path("rit_id").asLong();
        RestService.parseResponse(HttpRequest.post("cancelRit", TOKEN, "rit_id", Long.toString(done), "kan_niet_rijden", "false").second);
        // Refresh reloads the current tab, so the new ride appears and the empty view hides again.
        main.findViewById(R.id.btnRefresh).performClick();
        AppHarness.idleUntil(() -> AppHarness.findText(rides, "Overtoom 7, Amsterdam") != null);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void failedRefreshShowsTheErrorKeepsTheStoredRidesAndStopsTheSpinner() {
        createRides();
        openRides();
        AppHarness.idleUntil(() -> AppHarness.findText(rides, "Damrak 1, Amsterdam") != null);

        // Stopping the harness server makes every later request fail.
        backend.server.stop();
        SwipeRefreshLayout swipe = main.findViewById(R.id.ride_reservations_swipe);
        // The spinner is turned on by hand and onRefresh is called directly, as a swipe would, so
        // the test can see the failure stop it.
        swipe.setRefreshing(true);
        RitOverzichtFragment overview = (RitOverzichtFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        overview.onRefresh();
        AppHarness.idleUntil(() -> !swipe.isRefreshing());
        // The failure is reported in an alert dialog, and the rows loaded before stay listed.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertTrue(AppHarness.findText(rides, "Damrak 1, Amsterdam") != null);
        // (a request of the app's own that was still on its way may end the spin first, on its 2 s delay)
        AppHarness.idleUntil(() -> shadowOf(main.findViewById(R.id.btnRefresh).getBackground()).getCreatedFromResId() == R.drawable.reload_map);

        // A tab's loader goes when its request fails
        AppHarness.clickText(main.findViewById(R.id.filterTabs), "Sent");
        // The activity's loading indicator shown while a tab loads; it must hide again even though
        // the tab's request fails.
        View loader = (View) main.getLoaderView();
        AppHarness.idleUntil(() -> loader.getVisibility() == View.GONE);
    }

    /** A phone's pixel density, so the map keeps room inside the padding (in pixels) it sets. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void rideMenuOpensDetailsCallsAndNavigates() {
        long mine = createRides();
        openRides();
        AppHarness.idleUntil(() -> AppHarness.findText(rides, "Damrak 1, Amsterdam") != null);

        // Details starts RitDetailActivity with the ride id as the "rit_id" extra; 0 would mean
        // the extra is absent.
        chooseFromMenu("Damrak 1, Amsterdam", "Details");
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(mine, details.getLongExtra("rit_id", 0));
        // Built from the intent the menu started, so the detail screen shows the ride that intent
        // names.
        RitDetailActivity_ detail = Robolectric.buildActivity(RitDetailActivity_.class, details).setup().get();
        assertTrue(AppHarness.findText(detail.findViewById(R.id.rit), "Damrak 1, Amsterdam") != null);

        // Handing the ride over lists the colleagues; a colleague can be called from there, after a question
        new Preferences_(main).newRitStartWithList().put(true);
        chooseFromMenu("Damrak 1, Amsterdam", "Change driver");
        // Built from the intent the "Change driver" entry started, with the colleague list shown.
        ChangeDriverActivity_ change = Robolectric.buildActivity(ChangeDriverActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView colleagues = change.findViewById(R.id.listView);
        AppHarness.idleUntil(() -> AppHarness.findText(colleagues, "Chris Bakker") != null);
        // The phone button asks first; pressing the positive button and idling the looper lets the
        // call start.
        AppHarness.row(colleagues, "Chris Bakker").findViewById(R.id.phoneButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(change).getNextStartedActivity();
        // Calling a colleague uses ACTION_CALL, while the client and dispatcher entries only open
        // the dialler (see assertDialled).
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+31612345003", call.getDataString());

        chooseFromMenu("Damrak 1, Amsterdam", "Contact client");
        assertDialled("tel:+31600000001");
        chooseFromMenu("Damrak 1, Amsterdam", "Call dispatcher");
        assertDialled("tel:+31205550100");

        // No navigation app: the map tab shows the pickup
        chooseFromMenu("Damrak 1, Amsterdam", "Navigate to pickup");
        // No app handles the navigation intent, so the main screen switches to the map fragment,
        // which must centre on the pickup at zoom 15.
        KaartFragment kaart = (KaartFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        AppHarness.idleUntil(() -> kaart.theMap.getZoom() == 15f);
        LatLng pickup = kaart.theMap.getFocusPoint();
        // Compared within 1e-4 degrees of the seeded pickup coordinates.
        assertEquals(52.3744, pickup.latitude, 1e-4);
        assertEquals(4.8959, pickup.longitude, 1e-4);

        // With one, it gets the address
        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=Damrak 1+Amsterdam"));
        // A fake activity registered for exactly this URI, street and city joined by "+", makes
        // the navigation intent resolve.
        ResolveInfo navigator = new ResolveInfo();
        navigator.activityInfo = new ActivityInfo();
        navigator.activityInfo.packageName = "com.example.navigation";
        navigator.activityInfo.name = "Navigate";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(navigation, navigator);
        // Navigating before moved the screen to the map, so the rides tab is opened again and the
        // list fetched anew through rides().
        AppHarness.clickText(main.mMainBarView, "Rides");
        AppHarness.idleUntil(() -> AppHarness.findText(rides(), "Damrak 1, Amsterdam") != null);
        chooseFromMenu("Damrak 1, Amsterdam", "Navigate to pickup");
        // Only the URI is compared; it must carry the pickup address as built above.
        assertEquals(navigation.getData(), shadowOf(main).getNextStartedActivity().getData());

        // Bram drives the ride Anna sent: she can call him
        AppHarness.clickText(main.findViewById(R.id.filterTabs), "Sent");
        // The sent ride lists on the "Sent" tab once driver 2 has accepted it.
        AppHarness.idleUntil(() -> AppHarness.findText(rides(), "Dam 3, Amsterdam") != null);
        chooseFromMenu("Dam 3, Amsterdam", "Call driver");
        assertDialled("tel:+31612345002");

        // A ride no longer on the phone: navigating to its destination does nothing
        RitMenuHelper.performRitMenuAction(main, DataService_.getInstance_(main), "button_rit_overzicht_navigeeraankomst", -1, null);
        // The arrival confirmation's one entry confirms
        boolean[] confirmed = new boolean[1];
        // The overview fragment serves as the owner of the confirmation dialog built below.
        RitOverzichtFragment overview = (RitOverzichtFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The option's listener is the lambda; clicking the dialog's first entry must call it.
        AlertDialog arrived = RitMenuHelper.confirmRitMenuOption(overview, null, new RitMenuHelper.RitMenuOption(main, "scherm_ritmenu_button_2"),
                (dialog, which) -> confirmed[0] = true).show();
        shadowOf(arrived).clickOnItem(0);
        assertTrue(confirmed[0]);
    }

    /**
     * Looks the list view up again and stores it, so chooseFromMenu uses the same, current list.
     */
    private ListView rides() {
        rides = main.findViewById(R.id.ride_reservations);
        return rides;
    }

    /**
     * Clicks the row with the given text and expects a menu titled "Ride". It picks the entry
     * whose text matches the option and fails with the available entries when none does. It then
     * waits until the menu closes.
     */
    private void chooseFromMenu(String ride, String option) {
        AppHarness.clickText(rides, ride);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ride", shadowOf(menu).getTitle().toString());
        CharSequence[] items = shadowOf(menu).getItems();
        // Entries are compared as plain strings, so formatted text still matches on its
        // characters.
        int index = Arrays.asList(items).stream().map(CharSequence::toString).toList().indexOf(option);
        assertTrue(option + " is not in " + Arrays.toString(items), index >= 0);
        shadowOf(menu).clickOnItem(index);
        AppHarness.idleUntil(() -> !menu.isShowing());
    }

    /**
     * Client and dispatcher numbers only open the dialler with a tel: URI, and the main screen
     * must stay open afterwards.
     */
    private void assertDialled(String number) {
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(number, dial.getDataString());
        assertFalse(main.isFinishing());
    }
}
