package tmc.taxiid.partner;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Test helper: LocationService registers a GpsStatus listener, which Android keeps for apps that
 * target an old SDK (this one targets 22) but Robolectric refuses on SDK 35 for every app. This
 * shadow takes the listener as an old platform does.
 */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {

    /**
     * Accepts the listener and drops it, so no GPS status callback ever reaches the caller under
     * this shadow.
     */
    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        // Reports success so the caller treats the listener as registered.
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
    }
}
