/*
 * Tests how the language database answers lookups. A key stored under the selected language
 * resolves from that language, and a key present only under "en" resolves from English. A key in
 * neither comes back as the key itself and makes the app fetch the language file again; the test
 * detects the fetch through the lastLanguageRetrieval preference. A second test switches to a
 * language the started backend has no file for and checks that English entries still resolve. Each
 * test starts its own backend, and the @After hook stops it.
 */
package tmc.taxiid.partner.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;
import tmc.taxiid.partner.AppHarness;

/** A text missing from the language database: current language, then English, then the tag, and a refetch. */
@RunWith(RobolectricTestRunner.class)
public class LangFallbackTest {

    private BackendServer server;

    @After
    public void stopBackend() {
        AppHarness.stopBackend(server);
    }

    @Test
    public void missingTagFallsBackAndIsFetchedAgain() throws IOException, SQLException {
        server = AppHarness.startBackend("");
        // The preference is written before the helper is used, so that lookups try "nl" first.
        new Preferences_(RuntimeEnvironment.getApplication()).language().put("nl");
        LangFileDatabaseHelper helper = LangFileDatabaseHelper.OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), LangFileDatabaseHelper.class);
        // Each language is seeded with one key only, so the three lookups below each hit a
        // different fallback step.
        helper.update("nl", Collections.singletonMap("btn_back", "Terug"));
        helper.update("en", Collections.singletonMap("alert_ok", "OK"));

        assertEquals("Terug", helper.getString("btn_back"));
        assertEquals("OK", helper.getString("alert_ok"));
        // Neither seeded map holds this key, so the lookup returns the key name itself.
        assertEquals("settings_taal", helper.getString("settings_taal"));
        // the miss fetches the language file again from the server
        Preferences_ preferences = new Preferences_(RuntimeEnvironment.getApplication());
        // The retrieval time stays at zero until a download has completed, so waiting for a
        // positive value waits for the refetch.
        AppHarness.idleUntil(() -> preferences.lastLanguageRetrieval().get() > 0);
        // Runs the queued main-looper work, so the fetched entries are stored before the second
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // The same key now resolves to text from the fetched file instead of to the tag.
        assertEquals("Language", helper.getString("settings_taal"));
    }

    @Test
    public void languageWithoutAFileAtTheServerFallsBackToEnglish() throws IOException, SQLException {
        server = AppHarness.startBackend("");
        LangFileDatabaseHelper helper = LangFileDatabaseHelper.OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), LangFileDatabaseHelper.class);
        helper.update("en", Collections.singletonMap("alert_ok", "OK"));
        Lang frisian = new Lang();
        frisian.lang = "fy";
        frisian.value = "Frysk";
        // Switches synchronously to a language the backend has no file for; the English seed must
        // still answer.
        helper.setLangSync(frisian);
        assertEquals("OK", helper.getString("alert_ok"));
    }
}
