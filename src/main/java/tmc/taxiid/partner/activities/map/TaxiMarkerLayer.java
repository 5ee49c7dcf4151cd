package tmc.taxiid.partner.activities.map;

import com.google.android.gms.maps.model.Marker;

import java.util.Map;

/**
 * The taxi markers on the map, looked up by car id. It reads the map fragment's own marker table,
 * so it always sees the markers that are on the map now. At most one marker is open at a time.
 */
public class TaxiMarkerLayer {

    private final Map<Integer, Marker> mMarkers;
    private TaxiMarker mOpened;

    public TaxiMarkerLayer(Map<Integer, Marker> markers) {
        mMarkers = markers;
    }

    /**
     * Returns null when the car has no marker on the map.
     */
    public TaxiMarker get(int carId) {
        Marker marker = mMarkers.get(carId);
        // A new wrapper each call, so open compares car ids, not wrapper identity.
        return marker == null ? null : new TaxiMarker(carId, marker);
    }

    /**
     * Shows the marker and its info window, and closes the one that was open before.
     */
    public void open(TaxiMarker taxiMarker) {
        // Reopening the same car does not hide its window first.
        if (mOpened != null && mOpened.carId != taxiMarker.carId) {
            mOpened.marker.hideInfoWindow();
        }
        // Made visible as well, in case the marker was hidden.
        taxiMarker.marker.setVisible(true);
        taxiMarker.marker.showInfoWindow();
        mOpened = taxiMarker;
    }

    public static class TaxiMarker {
        public final int carId;
        public final Marker marker;

        public TaxiMarker(int carId, Marker marker) {
            this.carId = carId;
            this.marker = marker;
        }
    }

}
