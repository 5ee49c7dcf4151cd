/*
 * An immutable event that records a rit id with its old and new status. The Rit itself is not
 * held; it is looked up when asked for.
 */
package tmc.taxiid.partner.events;

import tmc.taxiid.partner.Application;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.services.DataService_;

public class OnRitStatusChange {
    private final long rit_id;
    private final Rit.Status oldStatus;
    private final Rit.Status newStatus;

    public OnRitStatusChange(long rit_id, Rit.Status oldStatus, Rit.Status newStatus) {
        this.rit_id = rit_id;
        this.oldStatus = oldStatus;
        this.newStatus = newStatus;
    }

    public long getRitId() {
        return rit_id;
    }

    /**
     * Fetches the rit through the DataService_ instance on every call. The result reflects what is
     * stored now, not the state at the moment of the change.
     */
    public Rit getRit() {
        return DataService_.getInstance_(Application.getInstance()).getRit(rit_id);
    }

    public Rit.Status getOldStatus() {
        return oldStatus;
    }

    public Rit.Status getNewStatus() {
        return newStatus;
    }


    @Override
    public String toString() {
        // Statuses print through their toString, and a null status prints as "null".
        return String.format("OnRitStatusChange: rit_id %d (oldstatus %s, newstatus %s)", rit_id, oldStatus, newStatus);
    }
}
