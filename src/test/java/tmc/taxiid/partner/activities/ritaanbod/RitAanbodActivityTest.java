package tmc.taxiid.partner.activities.ritaanbod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.PollService_;
import tmc.taxiid.partner.services.RestService;

/** The direct offer as AppService opens it from a poll or a push, answered against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class RitAanbodActivityTest {

    /** Anna de Vries (driver 1) in the seed. */
    private static final String TOKEN = "anna-7f3a9c";

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend(TOKEN);

    @Test
    public void offerFromPollIsAcceptedWithPickupTime() {
        // The app setting that lets drivers give a pickup time, as a login stores it
        new Preferences_(RuntimeEnvironment.getApplication()).appSettingsAllowTime().put(true);
        long ritId = offer();
        RitAanbodActivity_ activity = polled().get();
        AppHarness.idleUntil(() -> "Damrak 1, Amsterdam".equals(activity.tvStart.getText().toString()));

        activity.yes_button.performClick();
        // The pickup-time buttons appear only after yes, and only with the setting stored above.
        AppHarness.idleUntil(() -> activity.findViewById(R.id.btnPickup10) != null);
        activity.findViewById(R.id.btnPickup10).performClick();
        AppHarness.idleUntil(activity::isFinishing);

        JsonNode rit = rit(ritId);
        assertEquals("accepted", rit.path("status").asText());
        // est_min_pickup is in epoch milliseconds. Integer division truncates, so 9 min 58 s left
        // gives 9; hence the 9 to 10 range.
        long minutes = (rit.path("est_min_pickup").asLong() - System.currentTimeMillis()) / 60000;
        assertTrue(minutes + " minutes", minutes >= 9 && minutes <= 10);
    }

    @Test
    public void offerFromPushIsRefused() {
        long ritId = offer();
        // The first push is taken as this offer's, as it is the only ride offered in this test.
        JsonNode push = RestService.parseResponse(HttpRequest.get("partnerAppPoll", TOKEN, null).second).path("pushmessage").path(0).path("message");
        AppHarness.push("data", push.path("loc-args").asText(), "message_id", push.path("message_id").asText(), "rit_id", Long.toString(ritId));
        RitAanbodActivity_ activity = openOffer().get();
        assertEquals(ritId, activity.ritId);
        AppHarness.idleUntil(() -> "Damrak 1, Amsterdam".equals(activity.tvStart.getText().toString()));

        activity.no_button.performClick();
        AppHarness.idleUntil(activity::isFinishing);
        // A refusal leaves the backend status at "send", the same as an offer that ran out.
        assertEquals("send", rit(ritId).path("status").asText());
    }

    /**
     * The countdown beeps every 4 s; when it runs out unanswered, the offer is refused, also when
     * the backend has let it run out first.
     */
    @Test
    public void countdownRunningOutRefuses() throws InterruptedException {
        long ritId = offer();
        ActivityController<RitAanbodActivity_> controller = polled();
        RitAanbodActivity_ activity = controller.get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // At one beep per 4 s, 31 s gives about 7 beeps; at least 3 leaves slack. The SoundPool is
        // read through its field "sp".
        assertTrue(shadowOf(ReflectionHelpers.<android.media.SoundPool>getField(activity, "sp")).getResourcePlaybacks(R.raw.tuut).size() >= 3);
        AppHarness.idleUntil(activity::isFinishing);
        assertEquals("send", rit(ritId).path("status").asText());
        // Destroyed so its countdown and sounds don't run into the second offer.
        controller.pause().stop().destroy();

        long late = offer(2);
        RitAanbodActivity_ second = polled().get();
        // Real time past the 2 s window, so the backend lets the offer run out before the app's
        // countdown does.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppHarness.idleUntil(second::isFinishing);
        // An offer the backend had already let run out closes without an error dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("send", rit(late).path("status").asText());
    }

    /** While an answer is on its way, a poll that still saw the offer doesn't open it again. */
    @Test
    public void offerIsNotReopenedWhileItsAnswerIsPending() {
        // The seed's company asks no pickup time, as its login stores it
        new Preferences_(RuntimeEnvironment.getApplication()).appSettingsAllowTime().put(false);
        long ritId = offer();
        ActivityController<RitAanbodActivity_> controller = polled();
        RitAanbodActivity_ activity = controller.get();

        activity.yes_button.performClick();
        // The driver leaves the screen before the answer is back; a poll from before the answer arrives
        controller.pause().stop();
        // The same ride handed back as a stale poll would; nothing may be started while the answer
        // is pending.
        PollService_.getInstance_(activity).handleRitAanbod(DataService_.getInstance_(activity).getRit(ritId));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The stopped screen still finishes once the answer has been sent.
        AppHarness.idleUntil(activity::isFinishing);
        assertEquals("accepted", rit(ritId).path("status").asText());
    }

    /** An answer the backend refuses is told: a lost offer closes, a refused pickup time can be given again. */
    @Test
    public void refusedAnswersShowTheBackendsError() {
        long lost = offer();
        ActivityController<RitAanbodActivity_> controller = polled();
        RitAanbodActivity_ activity = controller.get();
        // Answered meanwhile on another device
        HttpRequest.post("refuseRit", TOKEN, "rit_id", Long.toString(lost));
        activity.yes_button.performClick();
        AlertDialog error = errorDialog(activity);
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idleUntil(activity::isFinishing);
        controller.pause().stop().destroy();

        long ritId = offer();
        RitAanbodActivity_ second = polled().get();
        second.yes_button.performClick();
        AppHarness.idleUntil(() -> second.findViewById(R.id.btnPickup5) != null);
        HttpRequest.post("cancelRit", TOKEN, "rit_id", Long.toString(ritId), "kan_niet_rijden", "false");
        second.findViewById(R.id.btnPickup5).performClick();
        // A refused pickup time keeps the screen open, so a time can be given again.
        errorDialog(second).dismiss();
        assertFalse(second.isFinishing());
    }

    private static AlertDialog errorDialog(RitAanbodActivity_ activity) {
        AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Both a lost offer and a refused pickup time show this same message.
        assertEquals(activity.getString("error_message_rit_missing"), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /** A ride offered to Anna by the operator. */
    private static long offer() {
        return offer(30);
    }

    /** A ride offered to Anna by the operator, to be answered within the seconds given. */
    private static long offer(int seconds) {
        return RestService.parseResponse(HttpRequest.post("operatorCreateRit", null, "driver_id", "1", "timetoaccept", Integer.toString(seconds),
                "dep_city", "Amsterdam", "dep_adress", "Damrak 1").second).path("rit_id").asLong();
    }

    /** The offer screen that AppService starts from the app's poll. */
    private static ActivityController<RitAanbodActivity_> polled() {
        PollService_.getInstance_(RuntimeEnvironment.getApplication()).forceDataPollUpdate();
        return openOffer();
    }

    /** The offer screen that AppService starts. */
    private static ActivityController<RitAanbodActivity_> openOffer() {
        // Builds the activity from the intent AppService started, waiting for it if needed.
        return Robolectric.buildActivity(RitAanbodActivity_.class, AppHarness.awaitStarted(RitAanbodActivity_.class)).setup();
    }

    private static JsonNode rit(long ritId) {
        return RestService.parseResponse(HttpRequest.get("getRitAndroid", TOKEN, null, "rit_id", Long.toString(ritId)).second).path("rit");
    }
}
