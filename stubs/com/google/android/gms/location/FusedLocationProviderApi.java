// Stand-in for Google Play services' FusedLocationProviderApi: hands on to Android's own LocationManager (GPS and network providers).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    /** The sources the fused provider merges. */
    static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private final Map<LocationListener, Registration> mRegistrations = new HashMap<LocationListener, Registration>();

    static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest fix any provider kept, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location best = null;
        for (String provider : PROVIDERS) {
            Location location = manager.getLastKnownLocation(provider);
            // Picks the newest fix of the two providers by time; Play services fuses sources
            // instead.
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
            // True when either provider is enabled, even with no fix yet; Play services reports
            // whether a location is actually obtainable.
            available |= manager.isProviderEnabled(provider);
        }
        return new LocationAvailability(available);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        requestLocationUpdates(client, request, listener, null);
    }

    /**
     * Fixes from either provider come on looper, or on the calling thread's looper when it is null,
     * at the request's interval (its fastest interval only caps fixes that other apps' requests
     * would add, and the stand-in has none). A listener that is already registered is registered
     * again with the new request.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener, Looper looper) {
        removeLocationUpdates(client, listener);
        if (looper == null) {
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        Registration registration = new Registration(locationManager(client), listener, request.mNumUpdates);
        synchronized (mRegistrations) {
            mRegistrations.put(listener, registration);
        }
        registration.start(request.mInterval, looper);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Registration registration;
        synchronized (mRegistrations) {
            registration = mRegistrations.remove(listener);
        }
        if (registration != null) {
            registration.stop();
        }
    }

    /** Passes the providers' fixes to a fused-location listener, until numUpdates have been passed. */
    private class Registration {

        final LocationManager mManager;
        final LocationListener mListener;
        final List<android.location.LocationListener> mPlatformListeners = new ArrayList<android.location.LocationListener>();
        int mUpdatesLeft;

        Registration(LocationManager manager, LocationListener listener, int numUpdates) {
            mManager = manager;
            mListener = listener;
            mUpdatesLeft = numUpdates;
        }

        void start(long minTimeMillis, Looper looper) {
            for (String provider : PROVIDERS) {
                if (!mManager.getAllProviders().contains(provider)) continue;
                android.location.LocationListener platformListener = new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        deliver(location);
                    }
                };
                mPlatformListeners.add(platformListener);
                // Each provider is requested separately with a minimum distance of 0, so the
                // listener gets GPS and network fixes interleaved, each provider at the interval,
                // unlike the single fused stream of Play services.
                mManager.requestLocationUpdates(provider, minTimeMillis, 0f, platformListener, looper);
            }
        }

        void stop() {
            for (android.location.LocationListener platformListener : mPlatformListeners) {
                mManager.removeUpdates(platformListener);
            }
        }

        void deliver(Location location) {
            boolean last;
            synchronized (this) {
                if (mUpdatesLeft <= 0) return;
                last = --mUpdatesLeft == 0;
            }
            if (last) {
                removeLocationUpdatesOf(this);
            }
            mListener.onLocationChanged(location);
        }
    }

    private void removeLocationUpdatesOf(Registration registration) {
        synchronized (mRegistrations) {
            if (mRegistrations.get(registration.mListener) == registration) {
                mRegistrations.remove(registration.mListener);
            }
        }
        registration.stop();
    }
}
