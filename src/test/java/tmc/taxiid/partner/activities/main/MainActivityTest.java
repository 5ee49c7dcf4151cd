package tmc.taxiid.partner.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.activities.BerichtenActivity_;
import tmc.taxiid.partner.activities.InstellingenActivity_;
import tmc.taxiid.partner.activities.nieuwerit.NieuweRitActivity_;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.events.OnGpsStatusChange;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.views.MainBarView;

/** The main screen: its tabs, the overflow menu, push deep links and the GPS warning. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Anna de Vries (driver 1) in the seed. */
    private static final String TOKEN = "anna-7f3a9c";

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend(TOKEN);

    /** A narrow screen, so the bar has room for three tabs and the rest go to its overflow menu. */
    @Test
    @Config(qualifiers = "w200dp")
    public void tabsFromTheAppSettingsSwitchScreensAndOverflow() {
        // The bar's tabs come from the app settings, in that order.
        MainActivity_ main = AppHarness.startApp();
        View bar = main.mMainBarView;
        StringBuilder titles = new StringBuilder();
        for (MainBarView.TabItem tab : main.mMainBarView.getTabs()) {
            // A ';' follows every title, the last one too.
            titles.append(tab.getTitle()).append(';');
        }
        assertEquals("Map;Rides;New ride;Team;Settings;", titles.toString());
        KaartFragment kaart = (KaartFragment) content(main);

        AppHarness.clickText(bar, "Rides");
        assertTrue(content(main) instanceof RitOverzichtFragment_);
        AppHarness.clickText(bar, "New ride");
        // "New ride" opens an activity of its own instead of swapping the content.
        assertEquals(NieuweRitActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The content stays on the tab that was shown before.
        assertTrue(content(main) instanceof RitOverzichtFragment_);

        // The map tab again, then once more for its map / list switch
        AppHarness.clickText(bar, "Map");
        kaart = (KaartFragment) content(main);
        assertEquals(View.VISIBLE, ((Fragment) kaart.theMap).getView().getVisibility());
        // The map is shown now, so a second click opens its switch.
        AppHarness.clickText(bar, "Map");
        AppHarness.clickPopupItem("List");
        assertEquals(View.GONE, ((Fragment) kaart.theMap).getView().getVisibility());
        assertEquals(View.VISIBLE, kaart.mListView.getVisibility());
        // After the switch the bar's tab reads "List".
        assertTrue(AppHarness.findText(bar, "List") != null);
        // Set again, as after a change of the settings: the switch still offers map and list once
        main.mMainBarView.setTabs(main.mMainBarView.getTabs());
        AppHarness.clickText(bar, "Map");
        // Exactly two entries, map and list, even after the tabs were set twice.
        assertEquals(2, ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getCount());
        AppHarness.clickPopupItem("List");

        // At 200dp the bar has no room for Settings; only the overflow offers it.
        assertNull(AppHarness.findText(bar, "Settings"));
        // The menu key opens the bar's overflow menu.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        AppHarness.clickPopupItem("Settings");
        assertEquals(InstellingenActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushesOpenTheScreenTheyName() {
        AppHarness.startApp();
        // A ride waiting at the dispatch: only the rides overview's operator tab lists it
        HttpRequest.post("operatorCreateRit", null, "dep_city", "Amsterdam", "dep_adress", "Rokin 5");

        // "op" as the sub screen picks the operator tab.
        MainActivity_ main = afterPush("rides", "op");
        assertTrue(content(main) instanceof RitOverzichtFragment_);
        ListView rides = main.findViewById(R.id.ride_reservations);
        AppHarness.idleUntil(() -> AppHarness.findText(rides, "Rokin 5, Amsterdam") != null);
        // Only the dispatch ride is on that tab.
        assertEquals(1, rides.getAdapter().getCount());

        // With the list set as the start screen, a "map" push still shows the map.
        new Preferences_(RuntimeEnvironment.getApplication()).homeStartWithList().put(true);
        main = afterPush("map", null);
        KaartFragment kaart = (KaartFragment) content(main);
        assertEquals(View.VISIBLE, ((Fragment) kaart.theMap).getView().getVisibility());

        // "me" opens the messages screen and "ss" the settings, each as a new activity.
        main = afterPush("me", null);
        assertEquals(BerichtenActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main = afterPush("ss", null);
        assertEquals(InstellingenActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gpsWarningFollowsTheGpsState() {
        MainActivity_ main = AppHarness.startApp();
        View warning = main.findViewById(R.id.gpsStatusContainer);
        // No position for longer than LocationService allows: it marks the GPS expired
        EventBus.getDefault().postSticky(new OnGpsStatusChange(OnGpsStatusChange.GpsState.GPS_EXPIRED, "gps"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertTrue(AppHarness.findText(warning, "No GPS position.") != null);

        // A new position alone has to clear the warning; nothing else is posted.
        AppHarness.setLocation(52.3744, 4.8959);
        AppHarness.idleUntil(() -> warning.getVisibility() == View.GONE);
    }

    /**
     * A push that names a screen, as Play services delivers it to the app's listener; the main
     * screen opened next lands there.
     */
    private static MainActivity_ afterPush(String screen, String subScreen) {
        // Each push gets its own message id from the nanosecond clock, so no two pushes share one.
        AppHarness.push("message_id", Long.toString(System.nanoTime()), "data", "partnerAppPoll", "sc", screen, "ss", subScreen);
        // Each call builds a new main screen; the earlier ones stay as they were.
        return Robolectric.buildActivity(MainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class)).setup().get();
    }

    private static Fragment content(MainActivity_ main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }
}
