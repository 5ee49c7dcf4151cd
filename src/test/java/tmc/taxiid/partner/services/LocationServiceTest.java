/*
 * Tests location handling while the app service runs. The interval of the fused request on the GPS
 * provider depends on whether a screen is open, and fixes must reach the backend, where a
 * colleague's team view shows them. A watchdog shows a GPS warning after minutes without fixes,
 * and tapping the warning opens the location settings for a result. Fixes are fed in through
 * Robolectric's ShadowLocationManager, and interval() reads back the single GPS request. The waits
 * use AppHarness.idleUntil because the service does its work off the test thread.
 */
package tmc.taxiid.partner.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.activities.InstellingenActivity_;
import tmc.taxiid.partner.activities.main.MainActivity_;

/** The phone's position through the fused-location stand-in: intervals, requests, watchdog, settings prompt. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    /** Anna de Vries (driver 1) in the seed; Bram Jansen (driver 2) is her colleague. */
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend("anna-7f3a9c", false);

    private android.app.Application app;
    /**
     * The shadow of the LocationManager; the tests feed fixes into it and read location requests
     * back from it.
     */
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void fixesComeAtTheModesIntervalAndTravelWithTheRequests() {
        // Starts the service online; no screen is open at this point.
        AppService service = AppHarness.startAppServiceOnline();
        // available, with no screen open: a fix a minute
        AppHarness.idleUntil(() -> interval() == 60000);

        // The fix is simulated first, so the update requested next has a position to report.
        locations.simulateLocation(fix(52.3579, 4.8818));
        service.requestUpdate();
        // Polls the team view until the latitude appears there; the longitude is then compared
        // within 1e-9.
        AppHarness.idleUntil(() -> positionOfAnnaForBram()[0] == 52.3579);
        assertEquals(4.8818, positionOfAnnaForBram()[1], 1e-9);

        // a screen open: every 12 s
        Robolectric.buildActivity(InstellingenActivity_.class).setup();
        // Opening a screen shortens the interval from 60000 ms to 12000 ms.
        AppHarness.idleUntil(() -> interval() == 12000);
    }

    @Test
    public void watchdogWarnsWithoutFixesAndTheWarningAsksForTheLocationSettings() {
        AppHarness.startAppServiceOnline();
        MainActivity_ main = AppHarness.startApp();
        View warning = main.findViewById(tmc.taxiid.partner.R.id.gpsStatusContainer);
        // One fresh fix keeps the warning hidden; idling runs the main-looper work that updates
        // the view.
        locations.simulateLocation(fix(52.3744, 4.8959));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, warning.getVisibility());

        // Both providers are turned off, so no fixes come and the later settings check finds
        // location disabled.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // five minutes without a fix
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 5 * 60000 + 1000);
        // the watchdog sleeps up to 16 s between its checks; a restart of the listening wakes it
        LocationService.getInstance_(app).interrupt();
        AppHarness.idleUntil(() -> warning.getVisibility() == View.VISIBLE);

        ShadowActivity screen = shadowOf(main);
        // Clears earlier starts, so the peek below only sees a start caused by the click.
        screen.clearNextStartedActivities();
        warning.performClick();
        AppHarness.idleUntil(() -> screen.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult settings = screen.getNextStartedActivityForResult();
        // The click opens the system location settings with REQUEST_CHECK_SETTINGS, so the result
        // comes back to this activity.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(BaseActivity.REQUEST_CHECK_SETTINGS, settings.requestCode);
        // A cancelled result while GPS is still off leads to the popup_gps_disabled dialog.
        screen.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString("popup_gps_disabled"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // with GPS on the check passes and asks nothing
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        warning.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing was started for a result, so the queue is empty.
        assertNull(screen.getNextStartedActivityForResult());
    }

    /** The interval of the fused location updates on the GPS provider. */
    private long interval() {
        List<android.location.LocationRequest> requests = locations.getLocationRequests(LocationManager.GPS_PROVIDER);
        // Gives -1 unless exactly one request is registered, so idleUntil keeps waiting while
        // requests are being replaced.
        return requests.size() == 1 ? requests.get(0).getIntervalMillis() : -1;
    }

    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix carries the current clock time.
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** Where the backend replacement has Anna, as her colleague's team view shows her. */
    private static double[] positionOfAnnaForBram() {
        // Asks the backend, with the colleague's token and a nearby point, for the team view;
        // .second is the response body handed to the parser.
        JsonNode view = RestService.parseResponse(HttpRequest.get("freeAreaTeamViewWithLocation", "bram-2d8e41", null,
                "latitude", "52.37", "longitude", "4.89").second);
        for (JsonNode taxi : view.path("teamview")) {
            // Matches driver 1 by the driver_id in the nested taxi object, which also holds the
            // coordinates.
            if (taxi.path("taxi").path("driver_id").asInt() == 1) {
                return new double[]{taxi.path("taxi").path("latitude").asDouble(), taxi.path("taxi").path("longitude").asDouble()};
            }
        }
        // If driver 1 is not in the view, the result is a zero pair, which keeps the latitude wait
        // above going.
        return new double[2];
    }
}
