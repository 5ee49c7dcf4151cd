/*
 * A Stetho dumpapp plugin, registered under the name pref, that prints SharedPreferences contents
 * to the dumpapp console. The constructor fixes the list of preference file names shown in the
 * usage text, taken either from its arguments or from the app's shared_prefs directory. dump reads
 * up to two arguments, a file name and an optional key. It then prints the matching entries
 * through listPrefs, or prints usage when no file is given.
 */
package tmc.taxiid.partner.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.facebook.stetho.dumpapp.DumpException;
import com.facebook.stetho.dumpapp.DumpUsageException;
import com.facebook.stetho.dumpapp.DumperContext;
import com.facebook.stetho.dumpapp.DumperPlugin;

import java.io.File;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;

public class PreferencesDumperPlugin implements DumperPlugin {
    private static final String NAME = "pref";
    private final Context context;
    private final String[] availablePreferences;

    /**
     * With no names given, the list is read from disk once, here, so files created later do not
     * appear in the usage text.
     */
    public PreferencesDumperPlugin(Context context, String... availablePreferencesList) {
        this.context = context;
        if (availablePreferencesList == null || availablePreferencesList.length == 0) {
            File file = new File(context.getApplicationInfo().dataDir, "shared_prefs");
            if (file.exists() && file.isDirectory()) {
                // These entries are file names, so they include the .xml suffix, which listPrefs
                // drops again for getSharedPreferences.
                availablePreferences = file.list();
            } else {
                availablePreferences = new String[0];
            }
        } else {
            availablePreferences = availablePreferencesList;
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void dump(DumperContext args) throws DumpException {
        PrintStream out = args.getStdout();
        // Arguments after the second are ignored. For example, "pref settings theme" prints only
        // the theme key of settings.
        Iterator<String> iter = args.getArgsAsList().iterator();
        String prefFile = null;
        if (iter.hasNext())
            prefFile = iter.next();
        String prefName = null;
        if (iter.hasNext())
            prefName = iter.next();

        if (prefFile != null) {
            listPrefs(out, prefFile, prefName);
        } else {
            doUsage(out);
        }
    }

    private void listPrefs(PrintStream out, String prefFile, String prefName) throws DumpUsageException {
        if (TextUtils.isEmpty(prefFile)) {
            throw new DumpUsageException("prefFile '" + prefFile + "' name is null");
        }
        // The .xml suffix is stripped so that names copied from the usage list open the same
        // preferences file. A file with no entries is reported as empty, and so is a name that
        // does not exist.
        SharedPreferences preferences = context.getSharedPreferences(prefFile.replaceFirst("\\.xml$", ""), Context.MODE_PRIVATE);
        if (preferences == null || preferences.getAll().size() == 0) {
            throw new DumpUsageException("prefFile '" + prefFile + "' is empty");
        }
        if (prefName == null) {
            for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
                String value = "" + entry.getValue();
                printKeyValue(out, entry.getKey(), value);
            }
        } else {
            // A missing key prints as key: 'null', because the lookup returns null and string
            // concatenation renders it that way.
            Object o = preferences.getAll().get(prefName);
            String value = o + "";
            printKeyValue(out, prefName, value);
        }
    }

    private void printKeyValue(PrintStream out, String key, String value) {
        out.println(key + ": '" + value + "'");
    }

    private void doUsage(PrintStream out) {
        out.println("Usage: dumpapp pref <prefFile> (<key>)");
        // Shows the names gathered by the constructor, joined with " or ".
        out.println("'\tpreFile can be any of: " + TextUtils.join(" or ", availablePreferences));
    }
}
