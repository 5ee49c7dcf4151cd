/*
 * An event that wraps an Android Location, with a static fallback to the last non-null location
 * seen by any instance.
 */
package tmc.taxiid.partner.events;

import android.location.Location;

public class OnLocationChanged {

    private final Location location;
    private static Location lastLocation;

    /**
     * A null location leaves lastLocation unchanged, so the getters fall back to the previous fix.
     */
    public OnLocationChanged(Location location) {
        this.location = location;
        if (this.location != null)
            lastLocation = location;
    }

    public boolean hasLocation() {
        return location != null || lastLocation != null;
    }

    public boolean hasCurrentLocation() {
        return location != null;
    }

    /**
     * Falls back to lastLocation, and to 0 when neither exists. So 0,0 can mean that there is no
     * fix; hasLocation tells the two cases apart.
     */
    public double getLatitude() {
        return (location != null) ? location.getLatitude() : (lastLocation == null ? 0 : lastLocation.getLatitude());
    }

    public double getLongitude() {
        return (location != null) ? location.getLongitude() : (lastLocation == null ? 0 : lastLocation.getLongitude());
    }

    public Location getLocation() {
        return  (location != null) ? location : (lastLocation != null ? lastLocation : null);
    }

}
