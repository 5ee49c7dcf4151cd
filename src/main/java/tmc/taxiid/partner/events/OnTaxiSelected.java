/*
 * An immutable event that holds the Taxi passed at construction, read through getTaxi.
 */
package tmc.taxiid.partner.events;

import tmc.taxiid.partner.data.Taxi;

public class OnTaxiSelected {
    private final Taxi taxi;

    public OnTaxiSelected(Taxi taxi) {
        this.taxi = taxi;
    }

    public Taxi getTaxi() {
        return taxi;
    }
}
