/*
 * An event that carries a rit id, an updateAll flag and a refreshFromLocalOnly flag, plus the
 * sending class from TaxiIDEvent. The fields are public and can be changed after construction.
 */
package tmc.taxiid.partner.events;

public class RitstatusUpdateEvent extends TaxiIDEvent {
    public long rit_id;
    public boolean updateAll;
    public boolean refreshFromLocalOnly;

    public RitstatusUpdateEvent(Class at, boolean updateAll, long rit_id, boolean refreshFromLocalOnly) {
        super(at);
        this.updateAll = updateAll;
        this.rit_id = rit_id;
        this.refreshFromLocalOnly = refreshFromLocalOnly;
    }

    /**
     * Same as the four-argument constructor, with refreshFromLocalOnly set to false.
     */
    public RitstatusUpdateEvent(Class at, boolean updateAll, long rit_id) {
        super(at);
        this.updateAll = updateAll;
        this.rit_id = rit_id;
        this.refreshFromLocalOnly = false;
    }

    @Override
    public String toString() {
        return String.format("RitstatusUpdateEvent: rit_id %d ", rit_id);
    }
}
