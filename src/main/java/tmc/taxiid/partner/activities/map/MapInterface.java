/*
 * Lets other code drive a map view: switch auto-focus and interaction state, show or hide it, read
 * its region, zoom and width, move the camera, and select a taxi on it.
 */
package tmc.taxiid.partner.activities.map;

import android.graphics.RectF;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import tmc.taxiid.partner.data.Taxi;

public interface MapInterface{
    boolean getAllowAutoFocus();

    void setAllowAutoFocus(boolean allow);

    void setVisible(boolean isVisible);

    void setInteracting(boolean interacting);

    /**
     * The box passed in may be filled and returned, which avoids a new object on each call.
     */
    RectF getBoundingBox(RectF tmpBox);

    float getCameraPos();

    LatLng worldToScreen(double latitude, double longitude, double elevation);

    com.google.android.gms.maps.Projection getProjection();

    float getWidth();

    void setFocusPoint(Location location);
    void setFocusPoint(tmc.taxiid.partner.data.Location location);
    void setFocusPoint(Taxi taxi);
    /**
     * The double overloads take longitude before latitude.
     */
    void setFocusPoint(double longitude, double latitude);
    void setFocusPoint(double longitude, double latitude, int duration);

    void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener);

    float getZoom();

    LatLng getFocusPoint();

    /**
     * Returns whether the taxi was found and selected.
     */
    boolean selectTaxiOnMap(Taxi taxi);

    boolean isInteracting();
}
