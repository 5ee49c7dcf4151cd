// Stand-in for Google Maps' LatLng: a point in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    /** Latitude is clamped to [-90, 90]; longitude is wrapped into [-180, 180]. */
    public LatLng(double latitude, double longitude) {
        double lng = longitude % 360.0;
        // 180 stays 180 here; the Maps SDK gives -180.
        if (lng > 180.0) lng -= 360.0;
        else if (lng < -180.0) lng += 360.0;
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        this.longitude = lng;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
