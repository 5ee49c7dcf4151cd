package tmc.taxiid.partner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.BackendServer;
import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.RestService;

/** Changing the vehicle from the settings screen (the start-up car step is in the start-up and login tests). */
@RunWith(RobolectricTestRunner.class)
public class VehicleTest {

    /** Bram Jansen (driver 2) in the seed, whose own car is 56-TX-78. */
    private static final String BRAM = "bram-2d8e41";
    private static final int VEHICLE_ROW = 3;

    private BackendServer server;

    @After
    public void stopBackend() {
        AppHarness.stopBackend(server);
    }

    @Test
    public void settingsRowPicksAnotherCarThatIsSavedAndShown() throws IOException {
        server = AppHarness.startBackend(BRAM);
        AppHarness.startAppService();
        AppHarness.startApp();
        AlertDialog startUpPicker = ShadowAlertDialog.getLatestAlertDialog();
        InstellingenActivity_ settings = Robolectric.buildActivity(InstellingenActivity_.class).setup().get();
        assertEquals("12-TX-34", plate(settings));

        shadowOf(settings.mListView).performItemClick(VEHICLE_ROW);
        AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != startUpPicker);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(settings.isFinishing());

        InstellingenActivity_ again = Robolectric.buildActivity(InstellingenActivity_.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("56-TX-78", plate(again));
        AppHarness.idleUntil(() -> "56-TX-78".equals(RestService.parseResponse(HttpRequest.get("validateFreeCar", BRAM, null).second).path("kenteken").asText()));
    }

    private static String plate(InstellingenActivity_ settings) {
        return ((TextView) settings.mAdapter.getView(VEHICLE_ROW, null, settings.mListView).findViewById(android.R.id.text2)).getText().toString();
    }
}
