/*
 * Moves an accepted ride through its statuses on the main screen's active ride panel and checks
 * each step at the server. The static helpers are shared with ChangeDriverActivityTest.
 * acceptedRide creates a ride for driver 1 as the operator and accepts it with TOKEN. menu opens
 * the panel's ride menu and clicks the item with a given tag. confirm presses the positive button
 * of the latest dialog, and status reads the ride's status from the server. Each action here opens
 * a confirmation dialog, so confirm must follow it before the test waits.
 */
package tmc.taxiid.partner.activities.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.RestService;

/** The active ride's panel on the main screen, moved on by its main button and its menu. */
@RunWith(RobolectricTestRunner.class)
public class ActiveRitFragmentTest {

    /** Anna de Vries (driver 1) in the seed. */
    static final String TOKEN = "anna-7f3a9c";

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend(TOKEN);

    @Test
    public void panelShowsTheRideAndMovesItToClientInCar() {
        // The ride is created before the app starts, so start-up already knows about it.
        long ritId = acceptedRide();
        MainActivity_ main = AppHarness.startApp();
        ActiveRitFragment panel = main.mActieveRitFragment;
        // "Almost there", from the rides list's menu
        RitMenuHelper.performRitMenuAction(main, DataService_.getInstance_(main), "scherm_ritdetails_button_2_tekst", ritId, null);
        confirm();
        // The panel becomes visible once the ride is active.
        AppHarness.idleUntil(() -> panel.getView().getVisibility() == View.VISIBLE);
        assertEquals("Damrak 1\nAmsterdam", panel.txtAddress.getText().toString());
        assertEquals("active", status(ritId));

        menu(panel, "scherm_ritdetails_button_1");
        confirm();
        // The menu item tagged scherm_ritdetails_button_1 moves the ride to arrived.
        AppHarness.idleUntil(() -> panel.mRit.status == Rit.Status.arrived);
        assertEquals("arrived", status(ritId));

        // The main button's tag names the next step; clicking it moves arrived to client_pickup,
        // and the tag then advances to button 2.
        assertEquals("scherm_ritmenu_button_1", panel.statusButton.getTag());
        panel.statusButton.performClick();
        confirm();
        AppHarness.idleUntil(() -> "scherm_ritmenu_button_2".equals(panel.statusButton.getTag()));
        assertEquals("client_pickup", status(ritId));
    }

    /** A ride the operator offered to Anna, which she accepted. */
    static long acceptedRide() {
        // Posted with no token, as the operator; the rit_id in the response is the new ride's id.
        long ritId = RestService.parseResponse(HttpRequest.post("operatorCreateRit", null, "driver_id", "1", "dep_city", "Amsterdam",
                "dep_adress", "Damrak 1", "arr_city", "Amsterdam", "arr_adress", "Museumplein 4", "telefoon", "+31611122233").second)
                .path("rit_id").asLong();
        // Accepting with the driver's token makes the ride hers.
        HttpRequest.post("acceptRit", TOKEN, "rit_id", Long.toString(ritId));
        return ritId;
    }

    /** Picks the item with this tag from the panel's ride menu. */
    static void menu(ActiveRitFragment panel, String tag) {
        panel.menuButton.performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The items are RitMenuOption objects, so the tag identifies an action whatever text is
        // shown.
        CharSequence[] items = shadowOf(menu).getItems();
        for (int i = 0; i < items.length; i++) {
            if (((RitMenuHelper.RitMenuOption) items[i]).tag.equals(tag)) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        // A missing tag fails the test instead of clicking some other item.
        throw new AssertionError("no " + tag + " in the ride menu");
    }

    static void confirm() {
        // Relies on the latest dialog being the confirmation that the last action opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String status(long ritId) {
        // The status is read from the ride object in the getRitAndroid response.
        return RestService.parseResponse(HttpRequest.get("getRitAndroid", TOKEN, null, "rit_id", Long.toString(ritId)).second)
                .path("rit").path("status").asText();
    }
}
