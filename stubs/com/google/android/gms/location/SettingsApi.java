// Stand-in for Google Play services' SettingsApi: checks in LocationManager that the providers the requests need are on.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    /** Play services' status codes: success, and resolution required. */
    private static final int SUCCESS = 0;
    private static final int RESOLUTION_REQUIRED = 6;

    /**
     * Success when the providers each request needs are enabled (GPS for high accuracy, else GPS or
     * network); otherwise a status whose resolution opens the system's location settings.
     */
    public PendingResult<LocationSettingsResult> checkLocationSettings(final GoogleApiClient client,
            final LocationSettingsRequest request) {
        return new PendingResult<LocationSettingsResult>() {
            @Override
            protected LocationSettingsResult compute(long timeoutMillis) {
                LocationManager manager = FusedLocationProviderApi.locationManager(client);
                boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                for (LocationRequest locationRequest : request.mRequests) {
                    if (locationRequest.mPriority == LocationRequest.PRIORITY_HIGH_ACCURACY ? !gps : !(gps || network)) {
                        return new LocationSettingsResult(new Status(RESOLUTION_REQUIRED, "location is off",
                                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
                    }
                }
                return new LocationSettingsResult(new Status(SUCCESS));
            }
        };
    }
}
