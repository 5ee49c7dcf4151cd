/*
 * An immutable event that pairs a taxi list with a Filter. Both are stored as passed, without
 * copying.
 */
package tmc.taxiid.partner.events;

import java.util.List;

import tmc.taxiid.partner.data.Filter;
import tmc.taxiid.partner.data.Taxi;

public class OnTaxiUpdate {
    public final List<Taxi> taxis;
    public final Filter filter;

    public OnTaxiUpdate(List<Taxi> taxis, Filter filter) {
        this.taxis = taxis;
        this.filter = filter;
    }
}
