// Stand-in for Google's InstanceID: one random id for the app's install, kept in the app's SharedPreferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid.InstanceID";
    private static final String KEY_ID = "id";

    private final SharedPreferences mPrefs;

    private InstanceID(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /** The token is the install's id, made on first use and kept. */
    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        // Ignores sender and scope; real tokens differ for each pair.
        synchronized (InstanceID.class) {
            String id = mPrefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                mPrefs.edit().putString(KEY_ID, id).commit();
            }
            return id;
        }
    }
}
