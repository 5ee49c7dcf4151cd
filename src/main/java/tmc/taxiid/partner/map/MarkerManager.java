/*
 * Holds a slot for the Google Maps marker that is currently open, together with REST and login
 * services that MarkerManager_ assigns through the protected fields when it builds its single
 * instance.
 */
package tmc.taxiid.partner.map;

import android.app.Activity;

import tmc.taxiid.partner.services.LoginManager;
import tmc.taxiid.partner.services.RestService;

public class MarkerManager {

    private com.google.android.gms.maps.model.Marker mMarkerOpened;
    protected RestService mRestService;
    protected LoginManager mLoginManager;

    public void openMarker(final com.google.android.gms.maps.model.Marker marker, Activity fromActivity) {
    }

    public void closeMarker(Activity fromActivity) {
    }

    public void closeMarker(com.google.android.gms.maps.model.Marker onlyIfOpenThisMarker, Activity fromActivity) {
    }

}
