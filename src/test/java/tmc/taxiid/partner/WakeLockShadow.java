package tmc.taxiid.partner;

import android.os.PowerManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Test helper: Android's wake lock counts its holds thread-safely, but Robolectric's shadow takes
 * acquire() without its lock, so the background poll's acquire on a worker thread could be lost
 * against a release on the main thread. This shadow takes it under the lock, as Android does.
 */
@Implements(PowerManager.WakeLock.class)
public class WakeLockShadow extends ShadowPowerManager.ShadowWakeLock {

    @Implementation
    @Override
    protected synchronized void acquire() {
        super.acquire();
    }
}
