// Stand-in for OpenUDID's OpenUDID_manager: one random device id, made once and kept in the app's preferences.
package org.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class OpenUDID_manager {

    private static final String PREFS = "openudid_prefs";
    private static final String KEY = "openudid";

    private static volatile String sOpenUDID;

    private OpenUDID_manager() {
    }

    public static synchronized void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY, id).commit();
        }
        sOpenUDID = id;
    }

    public static boolean isInitialized() {
        return sOpenUDID != null;
    }

    public static String getOpenUDID() {
        return sOpenUDID;
    }
}
