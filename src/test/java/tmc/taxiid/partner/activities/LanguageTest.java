package tmc.taxiid.partner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import server.BackendServer;
import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.activities.main.MainActivity_;
import tmc.taxiid.partner.data.Preferences_;

/** Choosing the app's language on the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    /** Bram Jansen (driver 2) in the seed. */
    private static final String BRAM = "bram-2d8e41";
    private static final int LANGUAGE_ROW = 8;

    private BackendServer server;

    @After
    public void stopBackend() {
        AppHarness.stopBackend(server);
    }

    @Test
    public void languageRowRestartsTheAppInTheChosenLanguage() throws IOException {
        server = AppHarness.startBackend(BRAM);
        AppHarness.startAppService();
        AppHarness.startApp();
        AlertDialog startUpPicker = ShadowAlertDialog.getLatestAlertDialog();
        InstellingenActivity_ settings = Robolectric.buildActivity(InstellingenActivity_.class).setup().get();
        assertEquals("Settings", settings.mDataList.get(0).mTitle);

        shadowOf(settings.mListView).performItemClick(LANGUAGE_ROW);
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(languages != startUpPicker);
        assertEquals("Nederlands", languages.getListView().getAdapter().getItem(1).toString());
        shadowOf(languages).clickOnItem(1);
        assertTrue(settings.isFinishing());
        AppHarness.idleUntil(() -> "nl".equals(new Preferences_(settings).language().get()));

        // the alarm restarts the app at its launcher screen
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        Intent splash = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (SplashScreenActivity_.class.getName().equals(intent.getComponent().getClassName())) splash = intent;
        }
        assertNotNull(splash);
        Robolectric.buildActivity(SplashScreenActivity_.class, splash).setup();
        final boolean[] main = new boolean[1];
        AppHarness.idleUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            main[0] |= next != null && MainActivity_.class.getName().equals(next.getComponent().getClassName());
            return main[0];
        });
        assertEquals("Instellingen", Robolectric.buildActivity(InstellingenActivity_.class).setup().get().mDataList.get(0).mTitle);
    }
}
