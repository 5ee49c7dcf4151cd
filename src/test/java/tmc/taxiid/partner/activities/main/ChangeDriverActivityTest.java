/*
 * Tests handing a ride on from ChangeDriverActivity_, which is reached through the active ride
 * panel's menu. open marks the ride as arriving so the panel shows it, forces a data poll, then
 * picks change driver and builds the screen from the intent the main screen started. The tests
 * then choose another taxi from the list, give the ride back to its own driver through the
 * dispatch button, or see a reassignment refused after the ride is cancelled. Results are read
 * from the server, the first one through the other driver's partner poll.
 */
package tmc.taxiid.partner.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.activities.nieuwerit.KiesTaxiFragment_;
import tmc.taxiid.partner.data.Taxi;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.PollService_;
import tmc.taxiid.partner.services.RestService;

/** Handing a ride to another taxi, from the ride menu of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ChangeDriverActivityTest {

    /** Anna de Vries (driver 1) and her colleague Bram Jansen (driver 2, car 2) in the seed. */
    private static final String TOKEN = "anna-7f3a9c";
    /**
     * The second driver's token, used only to read his poll.
     */
    private static final String BRAM = "bram-2d8e41";

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend(TOKEN);

    private MainActivity_ main;

    @Before
    public void startApp() {
        // Runs before each test, so the main screen and its ride panel exist for open().
        main = AppHarness.startApp();
    }

    @Test
    public void rideMenuChangeDriverOffersTheRideToTheChosenTaxi() {
        // An accepted ride from the helper shared with ActiveRitFragmentTest.
        long ritId = ActiveRitFragmentTest.acceptedRide();
        ChangeDriverActivity_ change = open(ritId);
        // The screen opens on the taxi picker fragment.
        assertTrue(change.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof KiesTaxiFragment_);
        // The nav bar button switches the taxi map to the list
        ((ViewGroup) change.mNavBar).getChildAt(2).performClick();
        // The list is loaded after the server answers; the test waits until it holds more than one
        // taxi.
        AppHarness.idleUntil(() -> change.findViewById(R.id.listView) != null
                && ((ListView) change.findViewById(R.id.listView)).getAdapter().getCount() > 1);
        ListView list = (ListView) change.findViewById(R.id.listView);
        // Searches for the row of driver 2, whatever order the list comes in.
        int bram = 0;
        while (((Taxi) list.getAdapter().getItem(bram)).driver_id != 2) {
            bram++;
        }
        shadowOf(list).performItemClick(bram);
        // The screen finishes only after the handover is sent, so the test waits for it.
        AppHarness.idleUntil(change::isFinishing);

        // The second driver's poll shows the ride offered to him, as matched.
        JsonNode poll = RestService.parseResponse(HttpRequest.get("partnerAppPoll", BRAM, null).second).path("system_status");
        assertEquals(ritId, poll.path("rit_id").asLong());
        assertEquals("matched", poll.path("ritstatus").asText());
    }

    /** Automatic, later or self: the code gives the ride back to the driver, in the driver's own car. */
    @Test
    public void dispatchButtonGivesTheRideToTheDriver() {
        long ritId = ActiveRitFragmentTest.acceptedRide();
        ChangeDriverActivity_ change = open(ritId);
        change.findViewById(R.id.btnDispatchAutomatisch).performClick();
        // Item 2 is the "self" choice, following the automatic, later, self order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AppHarness.idleUntil(change::isFinishing);
        // The ride stays accepted and keeps the first driver's name.
        assertEquals("accepted", ActiveRitFragmentTest.status(ritId));
        assertEquals("Anna", RestService.parseResponse(HttpRequest.get("getRitAndroid", TOKEN, null, "rit_id", Long.toString(ritId)).second)
                .path("rit").path("driver_naam").asText());
    }

    /** A ride that can't be handed on any more keeps the screen, with the backend's error. */
    @Test
    public void refusedReassignKeepsTheScreen() {
        long ritId = ActiveRitFragmentTest.acceptedRide();
        ChangeDriverActivity_ change = open(ritId);
        // Cancelling the ride at the server first makes the reassignment below fail.
        HttpRequest.post("cancelRit", TOKEN, "rit_id", Long.toString(ritId), "kan_niet_rijden", "false");
        change.findViewById(R.id.btnDispatchAutomatisch).performClick();
        // Item 0 is automatic dispatch.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The dispatch list stays the latest dialog until the error arrives, so the test waits for
        // a showing dialog that has a message.
        AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);
        assertEquals(change.getString("error_message_rit_missing"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // On a refusal the screen stays open.
        assertFalse(change.isFinishing());
    }

    /** The ride menu's "change driver", as the rides list offers it for Anna's ride. */
    private ChangeDriverActivity_ open(long ritId) {
        ActiveRitFragment panel = main.mActieveRitFragment;
        // Marks the ride as arriving so the panel shows it; forceDataPollUpdate fetches that
        // change without waiting for the next poll.
        HttpRequest.post("arrivingAtLocation", TOKEN, "rit_id", Long.toString(ritId));
        PollService_.getInstance_(main).forceDataPollUpdate();
        // Waits until this exact ride is on the panel and its view is on screen before using its
        // menu.
        AppHarness.idleUntil(() -> panel.mRit != null && panel.mRit.rit_id == ritId && panel.getView().isShown());
        ActiveRitFragmentTest.menu(panel, "action_options_change_driver");
        // The menu starts the activity from the main screen; its intent is replayed to build the
        // screen under test.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangeDriverActivity_.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ChangeDriverActivity_.class, next).setup().get();
    }
}
