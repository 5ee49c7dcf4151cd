// Stand-in for Google Play services' FusedLocationProviderApi: hands on to Android's own LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private final Map<LocationListener, Forwarder> mForwarders = new HashMap<LocationListener, Forwarder>();

    static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest fix any provider kept, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location best = null;
        for (String provider : PROVIDERS) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public LocationAvailability getLocationAvailability(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        boolean available = false;
        for (String provider : PROVIDERS) {
            available |= manager.isProviderEnabled(provider);
        }
        return new LocationAvailability(available);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        requestLocationUpdates(client, request, listener, null);
    }

    /**
     * Fixes come on looper, or on the calling thread's looper when it is null. A listener that is
     * already registered is registered again with the new request.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener, Looper looper) {
        removeLocationUpdates(client, listener);
        if (looper == null) {
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        LocationManager manager = locationManager(client);
        Forwarder forwarder = new Forwarder(manager, listener, request.mNumUpdates);
        synchronized (mForwarders) {
            mForwarders.put(listener, forwarder);
        }
        manager.requestLocationUpdates(request.provider(), Math.min(request.mInterval, request.mFastestInterval), 0f,
                forwarder, looper);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Forwarder forwarder;
        synchronized (mForwarders) {
            forwarder = mForwarders.remove(listener);
        }
        if (forwarder != null) {
            forwarder.mManager.removeUpdates(forwarder);
        }
    }

    /** Passes the platform's fixes to a fused-location listener, until numUpdates have been passed. */
    private class Forwarder implements android.location.LocationListener {

        final LocationManager mManager;
        final LocationListener mListener;
        int mUpdatesLeft;

        Forwarder(LocationManager manager, LocationListener listener, int numUpdates) {
            mManager = manager;
            mListener = listener;
            mUpdatesLeft = numUpdates;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (mUpdatesLeft <= 0) return;
            if (--mUpdatesLeft == 0) {
                synchronized (mForwarders) {
                    if (mForwarders.get(mListener) == this) mForwarders.remove(mListener);
                }
                mManager.removeUpdates(this);
            }
            mListener.onLocationChanged(location);
        }
    }
}
