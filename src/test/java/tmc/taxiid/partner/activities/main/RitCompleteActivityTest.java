/*
 * Drives the ride-completion screen end to end against the backend that the harness rule starts.
 * clientInCar moves an accepted ride on the backend through arrival and client-in-car. The first
 * test then opens the main screen, presses the active ride panel's status button and confirms. It
 * builds the completion activity from the intent the app started, compares its fields with the
 * backend's completion info, and sends a changed amount. The second test cancels the ride on the
 * backend first, so the completion is refused. info reads the completion info for both checks.
 */
package tmc.taxiid.partner.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.data.Filter;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.RestService;

/** Completing the ride whose client is in the car, from the active ride's main button. */
@RunWith(RobolectricTestRunner.class)
public class RitCompleteActivityTest {

    /**
     * Uses the same token as ActiveRitFragmentTest, so the helpers borrowed from that class
     * (acceptedRide, confirm) act as the same driver as this backend.
     */
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend(ActiveRitFragmentTest.TOKEN);

    @Test
    public void completionInfoIsShownAndTheAmountSent() {
        // A second accepted ride for the same driver; the completed-filter check at the end shows
        // that only the completed ride is listed, not this one.
        long other = ActiveRitFragmentTest.acceptedRide();
        long ritId = clientInCar();
        MainActivity_ main = AppHarness.startApp();
        // Loads the other ride into DataService; the wait below holds until getRit finds it, so
        // the app knows both rides before the panel is used.
        DataService_.getInstance_(main).fetchRitSimple(null, other, this);
        AppHarness.idleUntil(() -> DataService_.getInstance_(main).getRit(other) != null);
        ActiveRitFragment panel = main.mActieveRitFragment;
        // The button's tag names the action it performs; waiting for this tag means the panel has
        // settled on the action that, after confirm(), starts RitCompleteActivity.
        AppHarness.idleUntil(() -> "scherm_ritmenu_button_2".equals(panel.statusButton.getTag()));
        panel.statusButton.performClick();
        ActiveRitFragmentTest.confirm();
        // awaitStarted yields the intent the app started, so the screen gets the same extras the
        // app passes to it.
        RitCompleteActivity_ complete = Robolectric.buildActivity(RitCompleteActivity_.class, AppHarness.awaitStarted(RitCompleteActivity_.class)).setup().get();

        // The amount fields fill only after the completion info arrives; an empty whole part means
        // it hasn't loaded yet.
        AppHarness.idleUntil(() -> complete.txt_bedrag_value1.getText().length() > 0);
        JsonNode info = info(ritId);
        assertEquals("Damrak 1, Amsterdam", complete.txt_start_value.getText().toString());
        assertEquals("Museumplein 4, Amsterdam", complete.txt_eind_value.getText().toString());
        // Distance is the backend value, two spaces, then the unit resource; duration below uses
        // one space before its unit.
        assertEquals(info.path("distance").asText() + "  " + complete.getString("scherm_summary_km"), complete.txt_afstand_value.getText().toString());
        assertEquals(info.path("rittime").asText() + " " + complete.getString("scherm_summary_min"), complete.txt_duur_value.getText().toString());
        assertEquals(complete.getString("scherm_ritten_payment_method_contant"), complete.txt_betaalwijze_value.getText().toString());
        assertEquals(complete.getString("scherm_ritten_calculation_method_meter"), complete.txt_berekening_value.getText().toString());
        // The amount is split into a whole part and a decimal part; joining them with a comma must
        // reproduce the backend's text.
        assertEquals(info.path("amount").asText(), complete.txt_bedrag_value1.getText() + "," + complete.txt_bedrag_value2.getText());

        // The decimal field holds "5", and the assertion below expects the backend to store
        // "23,50", so a single digit counts as tens of cents.
        complete.txt_bedrag_value1.setText("23");
        complete.txt_bedrag_value2.setText("5");
        complete.btnOk.performClick();
        // isFinishing turns true only after the amount was sent, so this wait also covers the
        // backend call.
        AppHarness.idleUntil(complete::isFinishing);
        assertEquals("23,50", info(ritId).path("amount").asText());
        // The rides list's "completed" tab holds this ride, not the other
        List<Rit> completed = DataService_.getInstance_(main).getReserveringen(new Filter("completed", Filter.RITTEN_FILTER_COMPLETED));
        // Exactly one completed ride: the other accepted ride was never completed.
        assertEquals(1, completed.size());
        assertEquals(ritId, completed.get(0).rit_id);
    }

    /** A completion the backend refuses keeps the screen, with a short notice. */
    @Test
    public void refusedCompletionKeepsTheScreen() {
        long ritId = clientInCar();
        // Cancelling on the backend before the screen opens makes the later completion fail while
        // the screen still holds the ride id.
        HttpRequest.post("cancelRit", ActiveRitFragmentTest.TOKEN, "rit_id", Long.toString(ritId), "kan_niet_rijden", "false");
        // Built from the generated intent builder with only the ride id, without going through the
        // main screen.
        RitCompleteActivity_ complete = Robolectric.buildActivity(RitCompleteActivity_.class,
                RitCompleteActivity_.intent(RuntimeEnvironment.getApplication()).rit_id(ritId).get()).setup().get();
        complete.btnOk.performClick();
        // The refusal shows as a toast; the wait ends at the first toast and then checks that it
        // is short.
        AppHarness.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        // A refused completion must leave the screen open.
        assertFalse(complete.isFinishing());
    }

    /** Anna's ride with the client in the car. */
    private static long clientInCar() {
        // Arrival must come before client-in-car; the resulting ride is the one the completion
        // screen works on.
        long ritId = ActiveRitFragmentTest.acceptedRide();
        HttpRequest.post("arrivedAtLocation", ActiveRitFragmentTest.TOKEN, "rit_id", Long.toString(ritId));
        HttpRequest.post("clientInCar", ActiveRitFragmentTest.TOKEN, "rit_id", Long.toString(ritId));
        return ritId;
    }

    /**
     * path returns a missing node rather than null, so asText on an absent field gives an empty
     * string instead of throwing.
     */
    private static JsonNode info(long ritId) {
        return RestService.parseResponse(HttpRequest.get("getCompletionInfo", ActiveRitFragmentTest.TOKEN, null,
                "rit_id", Long.toString(ritId)).second).path("rit");
    }
}
