/*
 * Tests the broadcast offer screen for a ride offered to several drivers at once, with a backend
 * rule set up for driver 1. Each test creates a ride through the operator endpoint, then delivers
 * it either by forcing a poll or by replaying the matching push. It waits for the app to start the
 * offer activity and builds that activity from the started intent. Answers go through the yes and
 * no buttons, and the main looper is advanced past the countdown so the result shows. The outcome
 * is read from the header colour or from the backend's broadcast result.
 */
package tmc.taxiid.partner.activities.ritaanbod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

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

import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.activities.main.MainActivity;
import tmc.taxiid.partner.activities.main.MainActivity_;
import tmc.taxiid.partner.activities.main.RitOverzichtFragment_;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.PollService_;
import tmc.taxiid.partner.services.RestService;

/** The broadcast offer as a push opens it, answered within its countdown against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ParallelRitAanbodActivityTest {

    /** Anna de Vries (driver 1) and Bram Jansen (driver 2) in the seed. */
    private static final String TOKEN = "anna-7f3a9c";
    /**
     * Used to answer as the colleague, directly against the backend.
     */
    private static final String BRAM = "bram-2d8e41";

    /**
     * A JUnit rule, so each test gets the backend for driver 1 without its own setup and teardown.
     */
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend(TOKEN);

    @Test
    public void acceptedBroadcastIsSelectedAndOpensTheRide() {
        // 30 seconds to answer.
        long ritId = broadcast(30);
        // A forced poll, not a push, also starts the broadcast screen.
        PollService_.getInstance_(RuntimeEnvironment.getApplication()).forceDataPollUpdate();
        ParallelRitAanbodActivity activity = openBroadcast();
        assertEquals("Damrak 1, Amsterdam", ((TextView) activity.findViewById(R.id.tvStart)).getText().toString());

        activity.findViewById(R.id.yes_button).performClick();
        // Advances the looper by the full 30 s countdown, after which the result is shown with the
        // final button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        AppHarness.idleUntil(() -> activity.findViewById(R.id.final_button).isShown());
        // Green means the ride went to this driver.
        assertEquals(activity.getResources().getColor(R.color.green), background(activity));

        activity.findViewById(R.id.final_button).performClick();
        // The final button starts the main activity with the ride id and finishes this screen.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        assertEquals(ritId, main.getLongExtra("rit_id", 0));
        assertTrue(activity.isFinishing());
        MainActivity_ app = Robolectric.buildActivity(MainActivity_.class, main).setup().get();
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof RitOverzichtFragment_);
        // MainActivity.gotoRitAfterBroadcastHack is back to 0 once the main screen has taken over
        // the ride.
        assertEquals(0, MainActivity.gotoRitAfterBroadcastHack);
        // The ride's menu
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length > 0);
    }

    @Test
    public void broadcastTakenByAColleagueEndsRed() {
        long ritId = broadcast(30);
        push(ritId);
        ParallelRitAanbodActivity activity = openBroadcast();
        // Driver 2 accepts first, so driver 1's later yes loses and the header turns red.
        HttpRequest.post("postBroadCastResult", BRAM, "rit_id", Long.toString(ritId), "reaction", "accepted");

        activity.findViewById(R.id.yes_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        AppHarness.idleUntil(() -> activity.findViewById(R.id.final_button).isShown());
        assertEquals(activity.getResources().getColor(R.color.red), background(activity));
        activity.findViewById(R.id.final_button).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Refused, or left to run out (turned on the way), the broadcast screen closes and the driver is out. */
    @Test
    public void refusedOrUnansweredBroadcastCloses() {
        long refused = broadcast(30);
        push(refused);
        ParallelRitAanbodActivity activity = openBroadcast();
        activity.findViewById(R.id.no_button).performClick();
        AppHarness.idleUntil(activity::isFinishing);
        // The no button is recorded on the backend as "refused".
        assertEquals("refused", result(refused));

        long unanswered = broadcast(30);
        push(unanswered);
        // Built and recreated at once, as if turned before answering; the new instance must show
        // the same ride.
        ActivityController<ParallelRitAanbodActivity> turned = Robolectric.buildActivity(ParallelRitAanbodActivity.class,
                AppHarness.awaitStarted(ParallelRitAanbodActivity.class)).setup().recreate();
        ParallelRitAanbodActivity second = turned.get();
        assertEquals("Damrak 1, Amsterdam", ((TextView) second.findViewById(R.id.tvStart)).getText().toString());
        // 31 s is one past the 30 s limit, so the countdown has surely run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        AppHarness.idleUntil(second::isFinishing);
        // Running out unanswered is recorded the same as a refusal.
        assertEquals("refused", result(unanswered));
    }

    /** A broadcast that ran out before it arrived isn't shown; a screen without a ride closes. */
    @Test
    public void expiredOrMissingBroadcastIsNotShown() throws InterruptedException {
        // A 1 s broadcast; 1.1 s of real sleep lets it expire before its push is handled.
        long ritId = broadcast(1);
        Thread.sleep(1100);
        push(ritId);
        // Waits until the push has stored the ride, so the missing activity below is not just the
        // push still being handled.
        AppHarness.idleUntil(() -> DataService_.getInstance_(RuntimeEnvironment.getApplication()).getRit(ritId) != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Built without an intent, so with no ride; the screen finishes at once.
        ParallelRitAanbodActivity none = Robolectric.buildActivity(ParallelRitAanbodActivity.class).setup().get();
        assertTrue(none.isFinishing());
    }

    /** A ride the operator broadcasts to Anna and Bram. */
    private static long broadcast(int seconds) {
        // Sent to drivers 1 and 2, departing from Damrak 1 in Amsterdam.
        return RestService.parseResponse(HttpRequest.post("operatorCreateRit", null, "driver_ids", "1,2", "timetoaccept", Integer.toString(seconds),
                "dep_city", "Amsterdam", "dep_adress", "Damrak 1").second).path("rit_id").asLong();
    }

    /** The broadcast's push, as Play services delivers it. */
    private static void push(long ritId) {
        // Finds the push for this ride in driver 1's poll and replays its fields as a Play
        // services message; with no match nothing is delivered.
        JsonNode poll = RestService.parseResponse(HttpRequest.get("partnerAppPoll", TOKEN, null).second);
        for (JsonNode push : poll.path("pushmessage")) {
            if (push.path("message").path("rit_id").asLong() == ritId) {
                AppHarness.push("data", push.path("message").path("loc-args").asText(), "message_id",
                        push.path("message").path("message_id").asText(), "rit_id", Long.toString(ritId));
            }
        }
    }

    private static ParallelRitAanbodActivity openBroadcast() {
        return Robolectric.buildActivity(ParallelRitAanbodActivity.class, AppHarness.awaitStarted(ParallelRitAanbodActivity.class)).setup().get();
    }

    private static int background(ParallelRitAanbodActivity activity) {
        // The header's background is read as a plain colour drawable.
        return ((ColorDrawable) activity.findViewById(R.id.headerTitleContainer).getBackground()).getColor();
    }

    private static String result(long ritId) {
        // Reads the backend's recorded reaction of driver 1 to the broadcast.
        return RestService.parseResponse(HttpRequest.get("getBroadCastResult", TOKEN, null, "rit_id", Long.toString(ritId)).second)
                .path("dispatchResult").asText();
    }
}
