/*
 * Runs Stetho's dumpapp "pref" command inside the test against the app's preferences plugin. It
 * feeds the command an empty stdin and captures stdout and stderr in byte buffers. @Before stores
 * two preferences so the output has known content. The tests check the usage text, a whole-file
 * dump, a single key, and the exit code and stderr message for an unknown file. out() reads and
 * then resets stdout, so each assertion sees only one command's output.
 */
package tmc.taxiid.partner.debug;

import static org.junit.Assert.assertEquals;

import com.facebook.stetho.Stetho;
import com.facebook.stetho.dumpapp.Dumper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tmc.taxiid.partner.data.Preferences_;

/** dumpapp's "pref" command, with the plugins the app gives Stetho in a debug build. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesDumperPluginTest {

    /**
     * Shared by all dumpapp calls in a test; out() empties it after each read, so the next read
     * starts fresh.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();

    @Before
    public void storePreferences() {
        // These two keys make up the whole-file dump, printed in name order: systemStatus before
        // token.
        Preferences_ prefs = new Preferences_(RuntimeEnvironment.getApplication());
        prefs.token().put("anna-7f3a9c");
        prefs.systemStatus().put("free");
    }

    @Test
    public void prefListsTheFilesAndPrintsAFileOrOneKey() {
        // With no file argument the command prints the usage text to stdout and still exits with
        // 0.
        assertEquals(0, dumpapp());
        assertEquals("Usage: dumpapp pref <prefFile> (<key>)\n'\tpreFile can be any of: Preferences.xml\n", out());
        // The name without ".xml" selects the same file as the listed "Preferences.xml" used
        // below.
        assertEquals(0, dumpapp("Preferences"));
        assertEquals("systemStatus: 'free'\ntoken: 'anna-7f3a9c'\n", out());
        // a name as the usage lists it
        assertEquals(0, dumpapp("Preferences.xml", "token"));
        assertEquals("token: 'anna-7f3a9c'\n", out());
    }

    @Test
    public void unknownFileIsAUsageError() {
        // An unknown file name exits with 1 and reports on stderr, not stdout.
        assertEquals(1, dumpapp("Nothing"));
        assertEquals("prefFile 'Nothing' is empty\n", err.toString());
    }

    /** Runs "dumpapp pref ARGS" as Stetho's server does for the dumpapp script. */
    private int dumpapp(String... args) {
        // Puts the command name in front of the arguments: dumpapp("Preferences.xml", "token")
        // becomes ["pref", "Preferences.xml", "token"].
        String[] command = new String[args.length + 1];
        command[0] = "pref";
        System.arraycopy(args, 0, command, 1, args.length);
        // Stetho's default plugin set, with the app's preferences plugin provided to it, answers
        // the "pref" command.
        Iterable<com.facebook.stetho.dumpapp.DumperPlugin> plugins = new Stetho.DefaultDumperPluginsBuilder(RuntimeEnvironment.getApplication())
                .provide(new PreferencesDumperPlugin(RuntimeEnvironment.getApplication())).finish();
        // Both PrintStreams flush automatically, so the buffers hold all output once dump returns
        // the exit code.
        return new Dumper(plugins).dump(new ByteArrayInputStream(new byte[0]), new PrintStream(out, true), new PrintStream(err, true), command);
    }

    private String out() {
        String text = out.toString();
        // Resetting here keeps one command's output out of the next assertion.
        out.reset();
        return text;
    }
}
