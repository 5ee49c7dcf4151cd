/*
 * Drives the team-messages screen against the test backend. The setup selects tab 3 on the main
 * screen, takes the intent that this starts, builds the messages activity from it and waits for a
 * seeded message to be listed. The tests then click, refresh and tap through the screen, and they
 * find rows with position. Server state is read directly through HttpRequest and
 * RestService.parseResponse, and stopping the backend rule's server turns each request into a
 * failure.
 */
package tmc.taxiid.partner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.activities.main.MainActivity_;
import tmc.taxiid.partner.data.Bericht;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.views.MainBarView;

/** Team messages from the menu: the list, refreshing it, sending one and a message's action. */
@RunWith(RobolectricTestRunner.class)
public class BerichtenActivityTest {

    /** Anna de Vries (driver 1) and her colleague Bram Jansen (driver 2) in the seed. */
    private static final String TOKEN = "anna-7f3a9c";
    /**
     * Token of a second driver, used to post a message as a colleague so that a refresh has
     * something new to show.
     */
    private static final String BRAM = "bram-2d8e41";

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend(TOKEN);
    private BerichtenActivity_ screen;

    @Before
    public void openMessages() {
        MainActivity_ main = AppHarness.startApp();
        // Selecting the tab only starts the messages activity, so the screen under test is built
        // from the intent that the app itself sent.
        main.onTabSelected(new MainBarView.TabItem(3, "", "berichten"), 3);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BerichtenActivity_.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(BerichtenActivity_.class, next).setup().get();
        // Waiting for the seeded message keeps the later sends and refreshes from racing the first
        // load.
        AppHarness.idleUntil(() -> position("Busy at the central station this morning.") >= 0);
    }

    @Test
    public void messagesAreSentRefreshedAndActedOn() {
        // With the input empty, the click must still leave the button enabled.
        screen.btnSend.performClick();
        assertTrue(screen.btnSend.isEnabled());

        screen.inputText.setText("Free at the station");
        screen.btnSend.performClick();
        // the server's copy replaces the local one at the top (an earlier refresh may answer in between)
        AppHarness.idleUntil(() -> screen.btnSend.isEnabled() && position("Free at the station") == 0
                && screen.mAdapter.getItem(0).driver_tv_message_id != 0);

        // a colleague's message appears on refresh
        HttpRequest.post("postMessage", BRAM, "message", "On my way");
        screen.onRefresh();
        AppHarness.idleUntil(() -> position("On my way") == 0);

        // The row is looked up by its text because new messages are added at the top and shift
        // every other row down.
        shadowOf(screen.mListView).performItemClick(position("New rates from 1 March."));
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://taxicentrum.example/rates", link.getDataString());

        // a ride put out to the team: taking it through its message has it offered to the driver
        long ritId = RestService.parseResponse(HttpRequest.post("operatorCreateRit", null,
                "dep_city", "Amsterdam", "dep_adress", "Rokin 5", "team", "true").second).path("rit_id").asLong();
        screen.onRefresh();
        AppHarness.idleUntil(() -> position("Ride " + ritId + ": Rokin 5, Amsterdam") >= 0);
        shadowOf(screen.mListView).performItemClick(position("Ride " + ritId + ": Rokin 5, Amsterdam"));
        // Taking the ride is confirmed on the server: this driver's poll must report the ride's id
        // in its system status.
        AppHarness.idleUntil(() -> RestService.parseResponse(HttpRequest.get("partnerAppPoll", TOKEN, null).second)
                .path("system_status").path("rit_id").asLong() == ritId);
    }

    @Test
    public void failedSendAndRefreshAreToldAndTheTextIsNotKept() {
        // With the server stopped, the send and the later refresh both fail.
        backend.server.stop();
        screen.inputText.setText("Nobody hears this");
        screen.btnSend.performClick();
        AppHarness.idleUntil(() -> screen.btnSend.isEnabled());
        assertEquals(screen.getString("teamview_message_popup_error_text"), ShadowToast.getTextOfLatestToast());
        // A position of -1 shows that the failed text was not kept in the list.
        assertEquals(-1, position("Nobody hears this"));

        screen.onRefresh();
        AppHarness.idleUntil(() -> screen.getString("error_message_onbekend").equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Scans the adapter for the first message whose text equals the given one and returns its row,
     * or -1 if none matches. The loop also checks the adapter for null before each count, so a
     * list that has not loaded yet gives -1 instead of failing.
     */
    private int position(String text) {
        for (int i = 0; screen.mAdapter != null && i < screen.mAdapter.getCount(); i++) {
            Bericht bericht = screen.mAdapter.getItem(i);
            if (text.equals(bericht.message)) {
                return i;
            }
        }
        return -1;
    }
}
