package tmc.taxiid.partner.events;

import tmc.taxiid.partner.data.Location;

/**
 * Event carrying a location whose address was looked up (GetPlace).
 */
public class LocationEvent {
    private final Location location;

    public LocationEvent(Location location) {
        // Kept as given; null is not checked.
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
