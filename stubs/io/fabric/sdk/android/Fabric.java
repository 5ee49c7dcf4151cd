// Stand-in for Fabric (the host of the Crashlytics kit): the stand-in kits need no start, so it notes them in the log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "kit " + kit.getClass().getSimpleName() + " ready");
        }
    }
}
