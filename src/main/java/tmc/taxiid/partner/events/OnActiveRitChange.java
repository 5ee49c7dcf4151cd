/*
 * An event that carries the current active Rit, or null when there is none, plus the sending class
 * kept by TaxiIDEvent.
 */
package tmc.taxiid.partner.events;

import tmc.taxiid.partner.data.Rit;

public class OnActiveRitChange extends TaxiIDEvent {
    private final Rit activeRit;

    public OnActiveRitChange(Class at, Rit activeRit) {
        super(at);
        this.activeRit = activeRit;
    }

    public boolean hasActiveRit() {
        return activeRit != null;
    }

    public Rit getActiveRit() {
        return activeRit;
    }


    @Override
    public String toString() {
        // rit_id is read only when a rit is present, so a null active rit prints "no active rit"
        // instead of failing.
        return "OnActiveRitChange: " + ((activeRit == null) ? "no active rit" : "active rit: " + this.activeRit.rit_id);
    }
}
