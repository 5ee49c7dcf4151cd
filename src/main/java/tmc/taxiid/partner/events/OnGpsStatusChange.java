/*
 * Keeps the last GPS state and its uptime timestamp for each location provider, in two static maps
 * shared by all instances. Each constructor records one provider's state and time. The static
 * hasAnyOnExpired methods read those maps, and the timed variant also rewrites stale providers to
 * GPS_EXPIRED. All reads and writes lock on stati, so the two maps change together.
 */
package tmc.taxiid.partner.events;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OnGpsStatusChange {
    public enum GpsState {
        GPS_STARTED(1),
        GPS_STOPPED(2),
        GPS_FIRST_FIX(3),
        GPS_SATELLITE_STATUS(4),
        GPS_LOCATION_UPDATE(5),
        GPS_EXPIRED(6);
        private final int statusCode;

        GpsState(int statusCode) {
            this.statusCode = statusCode;
        }

        /**
         * Searches the six states in order. Any code outside 1 to 6 gives null, and the int
         * constructor then stores that null as the provider's state.
         */
        static GpsState fromStatusCode(int statusCode) {
            for (GpsState gpsState : values()) {
                if (gpsState.statusCode == statusCode) {
                    return gpsState;
                }
            }
            return null;
        }

        /**
         * Every state except GPS_EXPIRED counts as on, including GPS_STOPPED.
         */
        public boolean isOn() {
            return GPS_EXPIRED != this;
        }
    }

    // save state per location provider
    private static HashMap<String, GpsState> stati = new HashMap<String, GpsState>();
    /**
     * Uses the same keys as stati. Each value is SystemClock.uptimeMillis at that provider's last
     * update.
     */
    private static HashMap<String, Long> stati_time = new HashMap<String, Long>();

    /**
     * did all of the registered statusus expire
     */
    public static boolean hasAnyOnExpired() {
        // Returns true when no provider is started, has a first fix, has a location update or has
        // a satellite status, and also when no provider has reported at all. GPS_STOPPED and
        // GPS_EXPIRED both count as expired here.
        synchronized (stati) {
            for (GpsState gpsState : stati.values()) {
                if (gpsState == GpsState.GPS_FIRST_FIX || gpsState == GpsState.GPS_STARTED
                        || gpsState == GpsState.GPS_LOCATION_UPDATE || gpsState == GpsState.GPS_SATELLITE_STATUS) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * did all services report back within expire time frame
     *
     * @param expire_time time frame in milliseconds
     */
    public static boolean hasAnyOnExpired(long expire_time) {
        return hasAnyOnExpired(expire_time, null);
    }

    /**
     * did all services report back within expire time frame
     *
     * @param expire_time time frame in milliseconds
     * @param change_key  if not null, receives the providers that were marked expired
     */
    public static boolean hasAnyOnExpired(long expire_time, ArrayList<String> change_key) {
        if (change_key != null) {
            change_key.clear();
        }
        boolean didReportInTime = false;
        // Example: with now at 100000 and expire_time at 30000, last_expired is 70000. A provider
        // updated at 75000 is in time, and one updated at 65000 is expired.
        long now = SystemClock.uptimeMillis();// do this in millisecond alignment
        long last_expired = now - expire_time;
        synchronized (stati) {
            for (Map.Entry<String, GpsState> entry : stati.entrySet()) {
                if (entry == null || entry.getValue() == null || entry.getKey() == null){
                    continue;
                }
                String key = entry.getKey();
                if (key == null || stati_time.get(key) == null){
                    continue;
                }
                // A provider that is off or late is set to GPS_EXPIRED with a fresh time, so it
                // stays expired until a constructor records a new state. Calling put on a key that
                // already exists changes no structure, so the iteration continues. The method
                // returns true only when no provider reported in time.
                if (entry.getValue().isOn() && stati_time.get(key) > last_expired) {
                    didReportInTime = true;
                } else {
                    stati_time.put(key, now);
                    stati.put(key, GpsState.GPS_EXPIRED);
                    if (change_key != null) {
                        change_key.add(key);
                    }
                }
            }
        }
        return !didReportInTime;
    }

    public OnGpsStatusChange(int statusCode, String locationProvider) {
        if (locationProvider == null){
            return;
        }
        synchronized (stati) {
            // Replaces any earlier state for this provider. A null provider returns early above,
            // so neither map gets a null key.
            stati.put(locationProvider, GpsState.fromStatusCode(statusCode));
            stati_time.put(locationProvider, SystemClock.uptimeMillis());
        }
    }

    public OnGpsStatusChange(GpsState provided, String locationProvider) {
        if (locationProvider == null){
            return;
        }
        synchronized (stati) {
            stati.put(locationProvider, provided);
            stati_time.put(locationProvider, SystemClock.uptimeMillis());
        }
    }

    /**
     * Reads the shared static maps, so the answer covers every provider recorded so far, not just
     * this event's own provider.
     */
    public boolean isAnyOn() {
        synchronized (stati) {
            for (GpsState state : stati.values()) {
                if (state.isOn()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean shouldShowGPSWarning() {
        return !isAnyOn();
    }
}
