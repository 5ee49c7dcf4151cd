/*
 * Exercises the active ride panel's menu for cancelling a ride and for moving its pickup time,
 * against the harness backend. Each test first starts the main screen in startApp. activeRide then
 * creates a ride on the backend, accepts it, marks it as on its way and forces a poll, so the
 * panel shows it. The menu opens through ActiveRitFragmentTest.menu, and cancelChoice and pick
 * work the dialog it shows. rit reads the ride back from the backend, and assertError reads the
 * shown error message, to check each outcome.
 */
package tmc.taxiid.partner.activities.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.PollService_;
import tmc.taxiid.partner.services.RestService;

/** Cancelling a ride and changing its pickup time from the active ride's menu. */
@RunWith(RobolectricTestRunner.class)
public class RitMenuCancelTimeTest {

    /**
     * Shares ActiveRitFragmentTest's token, so that class's menu helper and this backend act for
     * the same driver.
     */
    private static final String TOKEN = ActiveRitFragmentTest.TOKEN;

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend(TOKEN);

    /**
     * Set again before each test by startApp; activeRide, pick and assertError all read it.
     */
    private MainActivity_ main;
    /**
     * The main screen's active ride panel; activeRide waits on it and the menu helper opens its
     * menu.
     */
    private ActiveRitFragment panel;

    @Before
    public void startApp() {
        main = AppHarness.startApp();
        panel = main.mActieveRitFragment;
    }

    /** The first choice tells that the driver can't drive: the ride goes back; the second cancels it. */
    @Test
    public void cancelWithEitherChoice() {
        // A pickup due now; the panel must show this ride before its menu is opened.
        long cannotDrive = activeRide(0);
        ActiveRitFragmentTest.menu(panel, "scherm_ritmenu_button_4");
        // The cancel dialog offers its choices as buttons with fixed ids; choice_1 is the
        // can't-drive choice.
        Button first = cancelChoice(R.id.choice_1);
        assertEquals("I can't drive", first.getText().toString());
        first.performClick();
        // The panel hides once it has no active ride, so waiting for GONE waits for the cancel to
        // take effect.
        AppHarness.idleUntil(() -> panel.getView().getVisibility() == View.GONE);
        // The can't-drive choice puts the ride back to status "send"; the second choice below ends
        // at "canceled".
        assertEquals("send", rit(cannotDrive).path("status").asText());

        // A second ride in the same test works because the first one has left the panel.
        long clientCanceled = activeRide(0);
        ActiveRitFragmentTest.menu(panel, "scherm_ritmenu_button_4");
        cancelChoice(R.id.choice_2).performClick();
        AppHarness.idleUntil(() -> panel.getView().getVisibility() == View.GONE);
        assertEquals("canceled", rit(clientCanceled).path("status").asText());
    }

    @Test
    public void cancelRefusedShowsTheError() {
        long ritId = activeRide(0);
        // The ride is cancelled on the backend behind the app's back, so the app's own cancel is
        // refused with the missing-ride error.
        HttpRequest.post("cancelRit", TOKEN, "rit_id", Long.toString(ritId), "kan_niet_rijden", "false");
        ActiveRitFragmentTest.menu(panel, "scherm_ritmenu_button_4");
        cancelChoice(R.id.choice_2).performClick();
        assertError("error_message_rit_missing");
    }

    /** The time picked in the picker moves the pickup time by the minutes between them. */
    @Test
    public void changePickupTime() {
        // A pickup 60 minutes ahead, so any shift of under an hour keeps it in the future.
        long ritId = activeRide(60);
        long pickup = rit(ritId).path("est_min_pickup").asLong();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(pickup);
        // Only the minute changes and the hour stays; it wraps at 60, so minute 50 becomes 5.
        int minute = (cal.get(Calendar.MINUTE) + 15) % 60;
        pick(cal.get(Calendar.HOUR_OF_DAY), minute);
        // Can be negative after the wrap: 5 - 50 = -45, so the pickup is expected 45 minutes
        // earlier, which is still ahead of now.
        int minutes = minute - cal.get(Calendar.MINUTE);
        // Polls the backend until the stored pickup differs, because the change is sent
        // asynchronously.
        AppHarness.idleUntil(() -> rit(ritId).path("est_min_pickup").asLong() != pickup);
        assertEquals(pickup + minutes * 60000L, rit(ritId).path("est_min_pickup").asLong());
    }

    @Test
    public void pickupTimeInThePastIsRefused() {
        // The pickup is 10 minutes past; one minute later (or 59 earlier after the wrap) is still
        // past, so the change is refused.
        long ritId = activeRide(-10);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(rit(ritId).path("est_min_pickup").asLong());
        pick(cal.get(Calendar.HOUR_OF_DAY), (cal.get(Calendar.MINUTE) + 1) % 60);
        assertError("error_message_change_time_error_passed");
    }

    /** Anna's ride on its way to the pickup in this many minutes, shown in the panel. */
    private long activeRide(int minutes) {
        // Creates the ride for driver 1 with its pickup this many minutes from now and reads the
        // new id from the response.
        long ritId = RestService.parseResponse(HttpRequest.post("operatorCreateRit", null, "driver_id", "1", "minutes", Integer.toString(minutes),
                "dep_city", "Amsterdam", "dep_adress", "Damrak 1").second).path("rit_id").asLong();
        // Accept first, then arriving; the panel shows the ride only once it is on its way.
        HttpRequest.post("acceptRit", TOKEN, "rit_id", Long.toString(ritId));
        HttpRequest.post("arrivingAtLocation", TOKEN, "rit_id", Long.toString(ritId));
        // Forces a poll now instead of waiting for the regular interval, so the panel picks up the
        // new ride promptly.
        PollService_.getInstance_(main).forceDataPollUpdate();
        // Checks the ride id too, so a ride left from earlier in the same test can't satisfy the
        // wait.
        AppHarness.idleUntil(() -> panel.mRit != null && panel.mRit.rit_id == ritId && panel.getView().getVisibility() == View.VISIBLE);
        return ritId;
    }

    private static Button cancelChoice(int id) {
        // The latest dialog is the one the cancel menu entry just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (Button) dialog.findViewById(id);
    }

    private void pick(int hour, int minute) {
        ActiveRitFragmentTest.menu(panel, "action_options_wijzigpickuptijd");
        // The picker opened by the menu entry; setting the time and pressing the positive button
        // sends it, as a user would.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void assertError(String tag) {
        // Waits for a showing alert that has a message, because the error appears only after the
        // backend answers.
        AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);
        assertEquals(main.getString(tag), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Reads the ride as the backend stores it, independent of the app's own copy.
     */
    private static JsonNode rit(long ritId) {
        return RestService.parseResponse(HttpRequest.get("getRitAndroid", TOKEN, null, "rit_id", Long.toString(ritId)).second).path("rit");
    }
}
