/*
 * Exercises the vehicle and language rows of the settings screen for a driver signed in on the
 * backend rule. openSettings starts the app and keeps the car picker dialog shown at start-up as
 * startUpPicker, then opens InstellingenActivity_. The tests compare later dialogs with that
 * reference to know that a new one has appeared. The vehicle test reads the plate through plate()
 * and checks that the choice is shown again and reported to the server. The language test follows
 * the restart alarm back through the launcher to a settings screen in Dutch.
 */
package tmc.taxiid.partner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.activities.main.MainActivity_;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.RestService;

/**
 * The vehicle and language rows of the settings screen (the start-up car step is in the start-up
 * and login tests).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRowsTest {

    /** Bram Jansen (driver 2) in the seed, whose own car is 56-TX-78. */
    private static final String BRAM = "bram-2d8e41";
    /**
     * Adapter positions of the two rows; plate() also uses VEHICLE_ROW to build the row.
     */
    private static final int VEHICLE_ROW = 3;
    private static final int LANGUAGE_ROW = 8;

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend(BRAM);
    private AlertDialog startUpPicker;
    private InstellingenActivity_ settings;

    @Before
    public void openSettings() {
        AppHarness.startApp();
        // Right after startApp, the latest dialog is the start-up car picker.
        startUpPicker = ShadowAlertDialog.getLatestAlertDialog();
        settings = Robolectric.buildActivity(InstellingenActivity_.class).setup().get();
    }

    @Test
    public void vehicleRowPicksAnotherCarThatIsSavedAndShown() {
        // The first car, chosen at start-up, shows on the vehicle row.
        assertEquals("12-TX-34", plate(settings));
        shadowOf(settings.mListView).performItemClick(VEHICLE_ROW);
        // getLatestAlertDialog would still return the start-up picker until the row's own dialog
        // opens, hence the wait for a different one.
        AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != startUpPicker);
        // Item 1 is the driver's own car.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The screen finishes and starts itself again; that next intent is rebuilt below to see
        // the new value.
        assertTrue(settings.isFinishing());

        InstellingenActivity_ again = Robolectric.buildActivity(InstellingenActivity_.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("56-TX-78", plate(again));
        // The server side is polled through validateFreeCar until it reports the new plate,
        // because saving there finishes later than the click.
        AppHarness.idleUntil(() -> "56-TX-78".equals(RestService.parseResponse(HttpRequest.get("validateFreeCar", BRAM, null).second).path("kenteken").asText()));
    }

    @Test
    public void languageRowRestartsTheAppInTheChosenLanguage() {
        // The first entry's title is in English before the switch.
        assertEquals("Settings", settings.mDataList.get(0).mTitle);
        shadowOf(settings.mListView).performItemClick(LANGUAGE_ROW);
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(languages != startUpPicker);
        assertEquals("Nederlands", languages.getListView().getAdapter().getItem(1).toString());
        // Item 1 is checked above to be the Dutch entry.
        shadowOf(languages).clickOnItem(1);
        assertTrue(settings.isFinishing());
        // The choice is saved in the preferences after the click, so the test waits for "nl".
        AppHarness.idleUntil(() -> "nl".equals(new Preferences_(settings).language().get()));

        // the alarm restarts the app at its launcher screen
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        Intent splash = null;
        // Looks for a scheduled alarm whose PendingIntent targets the launcher screen; if there
        // are several, the last match is kept.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (SplashScreenActivity_.class.getName().equals(intent.getComponent().getClassName())) splash = intent;
        }
        assertNotNull(splash);
        // Replaying that intent runs start-up again; the settings screen opened afterwards must
        // show its first title in Dutch.
        Robolectric.buildActivity(SplashScreenActivity_.class, splash).setup();
        AppHarness.awaitStarted(MainActivity_.class);
        assertEquals("Instellingen", Robolectric.buildActivity(InstellingenActivity_.class).setup().get().mDataList.get(0).mTitle);
    }

    private static String plate(InstellingenActivity_ settings) {
        // getView with a null convertView inflates a fresh row; its second text view holds the
        // plate.
        return ((TextView) settings.mAdapter.getView(VEHICLE_ROW, null, settings.mListView).findViewById(android.R.id.text2)).getText().toString();
    }
}
