package tmc.taxiid.partner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Test helper: Robolectric records activities started for a result, but not those started through
 * Activity.startActivityIfNeeded (the splash screen opens the login screen so). This shadow starts
 * them as Android does when the activity is not already on top: for the result.
 */
@Implements(Activity.class)
public class StartActivityIfNeededShadow extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    protected boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        activity.startActivityForResult(intent, requestCode, options);
        return true;
    }
}
