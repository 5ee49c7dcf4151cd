package tmc.taxiid.partner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Test helper: Activity.startActivityIfNeeded asks the activity manager straight, which under
 * Robolectric answers nothing and records no start. This shadow starts the activity for its
 * result as the activity manager does when the activity isn't on top already.
 */
@Implements(Activity.class)
public class StartIfNeededShadow extends ShadowActivity {

    @RealObject
    private Activity activity;

    /**
     * Always starts the activity for its result and returns true, even when it is already on top.
     * The start then shows in the activity's for-result queue.
     */
    @Implementation
    protected boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        activity.startActivityForResult(intent, requestCode, options);
        return true;
    }
}
