/*
 * Checks personal messages end to end against the backend rule. A message is created through the
 * operator's send action, and its id is then pushed to the app. With no screen open, the message
 * must first appear as a notification titled with the message's title. It must then appear as an
 * alert dialog on each activity that starts, until its positive button is tapped. With the app
 * open, it appears once as a dialog, and a repeated push of the same id adds no dialog.
 */
package tmc.taxiid.partner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tmc.taxiid.partner.activities.HelpActivity_;
import tmc.taxiid.partner.activities.LocatieBepalingActivity_;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.RestService;

/** A personal message from the operator: its push, then a dialog or a notification, shown until dismissed. */
@RunWith(RobolectricTestRunner.class)
public class PersonalMessageTest {

    /** Anna de Vries (driver 1) in the seed. */
    private static final String TOKEN = "anna-7f3a9c";

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend(TOKEN);

    @Test
    public void messageForAClosedAppIsNotifiedAndShownOnEveryScreenUntilDismissed() {
        // The app has not been started, so the message arrives while no activity is open.
        push(send("Office", "Please come by the office today."));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        AppHarness.idleUntil(() -> shadowOf(notifications).size() == 1);
        // The notification's title extra carries the message title, not its text.
        assertEquals("Office", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        Robolectric.buildActivity(HelpActivity_.class).setup();
        assertEquals("Please come by the office today.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Robolectric.buildActivity(LocatieBepalingActivity_.class).setup();
        // The location screen shows the undismissed message again, so two dialogs have been shown
        // in total.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // Tapping the positive button dismisses the message, so the next Help screen must show no
        // new dialog and the count stays at 2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(HelpActivity_.class).setup();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void messageForAnOpenAppIsShownOnceAtArrival() {
        AppHarness.startApp();
        long messageId = send("Shift", "Your shift starts at 18:00.");
        push(messageId);
        // Waits until the latest dialog carries the message text, because the dialog need not be
        // up yet when the push call returns.
        AppHarness.idleUntil(() -> "Your shift starts at 18:00.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals("Shift", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // delivered again it was handled already; the next message is shown alone
        int shown = ShadowDialog.getShownDialogs().size();
        push(messageId);
        push(send("Shift", "Changed to 19:00."));
        AppHarness.idleUntil(() -> "Changed to 19:00.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // Only the new message's dialog was added, so the repeated id, pushed first, showed
        // nothing.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    private static long send(String title, String text) {
        // Asks the backend to send the message to driver 1 with no token and returns the
        // message_id taken from the parsed JSON answer.
        return RestService.parseResponse(HttpRequest.post("operatorSendMessage", null,
                "driver_id", "1", "title", title, "msg", text).second).path("message_id").asLong();
    }

    /** Delivers the personal message's push as Play services does. */
    private static void push(long messageId) {
        // The push carries the message id, and its title field is the literal "message". The
        // dialog's title and text therefore do not come from the push.
        AppHarness.push("data", "getPersonalMessage", "message_id", String.valueOf(messageId), "title", "message");
    }
}
