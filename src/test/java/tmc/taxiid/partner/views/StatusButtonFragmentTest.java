/*
 * Drives the main screen's status button through Robolectric against the backend that the
 * AppHarness.Backend rule provides, acting as the driver whose token is TOKEN. Each test first
 * calls startApp, which waits for the offline look. It then taps the button, picks popup items or
 * posts backend calls itself, and waits with AppHarness.idleUntil until shows matches the expected
 * text and background. Along the way it checks PollService's polling flags, scheduled alarms,
 * toasts and alert dialogs. shows reads the shared button field, so it works only after startApp
 * has set it.
 */
package tmc.taxiid.partner.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.PopupWindow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.activities.main.MainActivity_;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.PollService;
import tmc.taxiid.partner.services.PollService_;
import tmc.taxiid.partner.services.RestService;

/** The availability button on the main screen against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class StatusButtonFragmentTest {

    /** Anna de Vries (driver 1), offline in the seed. */
    private static final String TOKEN = "anna-7f3a9c";

    /**
     * Built with TOKEN, the same token the tests pass to HttpRequest.post when they act as the
     * driver.
     */
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend(TOKEN);

    /**
     * Assigned by startApp and read by shows; it is null until startApp runs.
     */
    private Button button;

    private MainActivity_ startApp() {
        MainActivity_ main = AppHarness.startApp();
        button = main.findViewById(R.id.status_button);
        // Every test starts from this offline, grey state, and startApp returns only once it
        // shows.
        AppHarness.idleUntil(() -> shows("Status: offline", R.drawable.grey_button));
        return main;
    }

    private boolean shows(String text, int background) {
        // Both text and drawable resource must match, so a state is told apart even though
        // "Status: ride offer", "Status: occupied" and "Status: active ride" all use red_button.
        return text.equals(button.getText().toString()) && shadowOf(button.getBackground()).getCreatedFromResId() == background;
    }

    @Test
    public void tapGoesFreeAndThePopupSetsOccupiedAndOffline() {
        // With no position set, a tap leads to "Status: GPS off" instead of free, as the third
        // test shows.
        AppHarness.setLocation(52.364, 4.8828);
        startApp();
        PollService poll = PollService_.getInstance_(RuntimeEnvironment.getApplication());
        AlarmManager alarms = poll.getContext().getSystemService(AlarmManager.class);

        // Offline, the app stops polling: a tap checks the connection and goes free
        button.performClick();
        AppHarness.idleUntil(() -> shows("Status: free", R.drawable.green_button));
        assertTrue(poll.isDataPollingOn());
        // Going free schedules exactly one alarm.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // From free, a tap opens the popup of status choices instead of changing status at once.
        button.performClick();
        AppHarness.clickPopupItem("Status: occupied");
        AppHarness.idleUntil(() -> shows("Status: occupied", R.drawable.red_button));

        button.performClick();
        AppHarness.clickPopupItem("Status: offline");
        AppHarness.idleUntil(() -> shows("Status: offline", R.drawable.grey_button));
        // Going offline turns off both data and taxi-marker polling and leaves no alarm scheduled.
        assertFalse(poll.isDataPollingOn());
        assertFalse(poll.isTaxiMarkerPollingOn());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void statusIsKeptDuringARideOfferAndLockedDuringTheRide() {
        AppHarness.setLocation(52.364, 4.8828);
        startApp();
        // Reaches free first, because the offer is made to a free driver.
        button.performClick();
        AppHarness.idleUntil(() -> shows("Status: free", R.drawable.green_button));

        // The offer comes in while the driver has the status choices open
        button.performClick();
        // Acts as the operator, with no token, creating a ride for driver_id 1 and reading its
        // rit_id from the JSON reply.
        long ritId = RestService.parseResponse(HttpRequest.post("operatorCreateRit", null,
                "driver_id", "1", "dep_city", "Amsterdam", "dep_adress", "Damrak 1").second).path("rit_id").asLong();
        // Polls at once so the offer shows without waiting for the next scheduled poll.
        PollService_.getInstance_(RuntimeEnvironment.getApplication()).forceDataPollUpdate();
        AppHarness.idleUntil(() -> shows("Status: ride offer", R.drawable.red_button));
        // The popup opened before the offer is still there, but its choice is refused with a
        // toast, and the button stays enabled.
        AppHarness.clickPopupItem("Status: occupied");
        assertEquals("You cannot change status during a ride offer", ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());

        // The driver accepts and then reports arriving, which the next poll shows as an active
        // ride.
        RestService.parseResponse(HttpRequest.post("acceptRit", TOKEN, "rit_id", Long.toString(ritId)).second);
        RestService.parseResponse(HttpRequest.post("arrivingAtLocation", TOKEN, "rit_id", Long.toString(ritId)).second);
        PollService_.getInstance_(RuntimeEnvironment.getApplication()).forceDataPollUpdate();
        AppHarness.idleUntil(() -> shows("Status: active ride", R.drawable.red_button));
        // During the ride a tap must open no popup: the latest popup stays the same object and is
        // not showing.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        button.performClick();
        assertTrue(before == shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() && !before.isShowing());
    }

    @Test
    public void withoutInternetOrGpsATapChecksThemBeforeGoingFree() {
        startApp();
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so the connection can be put back later in this test.
        android.net.NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network the app sees no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        button.performClick();
        AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("No connection with the server.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused tap leaves the status offline and the button enabled again.
        assertTrue(button.isEnabled() && shows("Status: offline", R.drawable.grey_button));

        // Online again, but the phone has no position: the backend counts the driver as without GPS
        shadowOf(network).setActiveNetworkInfo(connected);
        // This test never set a position, so the backend reports the driver as having GPS off.
        button.performClick();
        AppHarness.idleUntil(() -> shows("Status: GPS off", R.drawable.red_button));
        button.performClick();
        AlertDialog noGps = ShadowAlertDialog.getLatestAlertDialog();
        // A tap in the GPS-off state shows a dialog titled "GPS off".
        assertEquals("GPS off", shadowOf(noGps).getTitle().toString());

        // A position arrives: the app sets the status it wanted again
        AppHarness.setLocation(52.364, 4.8828);
        // No tap here: the new position alone brings the status to free.
        AppHarness.idleUntil(() -> shows("Status: free", R.drawable.green_button));
    }
}
