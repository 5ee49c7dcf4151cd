/*
 * Pairs a Taxi with a selection flag that starts false; the taxi can be read or replaced through
 * the final accessors, and both fields are also public.
 */
package tmc.taxiid.partner.map;

import tmc.taxiid.partner.data.Taxi;

/**
 * Marker data for taxi markers.
 */
public class MarkerData {
    public Taxi mTaxi;
    public boolean mSelected;

    public MarkerData(Taxi taxi) {
        mTaxi = taxi;
        mSelected = false;
    }

    public final Taxi getTaxi() {
        return mTaxi;
    }

    public final void setTaxi(Taxi mTaxi) {
        this.mTaxi = mTaxi;
    }
}
