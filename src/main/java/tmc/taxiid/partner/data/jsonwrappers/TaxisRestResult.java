/*
 * Maps a taxi overview response whose taxi list arrives under the JSON key teamview, next to stand
 * and company lists. Each entry in these lists is wrapped in a one-field object. getData unwraps
 * only the taxis into a plain list; the stand and company lists stay wrapped.
 */
package tmc.taxiid.partner.data.jsonwrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tmc.taxiid.partner.data.Bedrijf;
import tmc.taxiid.partner.data.Standplaats;
import tmc.taxiid.partner.data.Taxi;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TaxisRestResult extends RestResult {
    /**
     * The lists start empty, so a response that lacks a key leaves an empty list instead of null.
     * An explicit JSON null still replaces the default.
     */
    @JsonProperty("teamview")
    public List<TaxiWrapper> taxis = Collections.emptyList();
    public List<StandplaatsWrapper> standplaatsen = Collections.emptyList();
    public List<BedrijfWrapper> bedrijven = Collections.emptyList();

    /**
     * Returns null only when taxis is null. Otherwise it returns a list sized to taxis that holds
     * each wrapper's taxi in order; a wrapper with no taxi object adds a null entry.
     */
    public List<Taxi> getData() {

        if (taxis == null) return null;

        int capacity = 0;
        if (taxis != null) {
            capacity += taxis.size();
        }
        List<Taxi> retval = new ArrayList<Taxi>(capacity);
        for (int i = 0, l = taxis.size(); i < l; i++) {
            retval.add(taxis.get(i).taxi);
        }
        return retval;
    }

    public static class TaxiWrapper {
        public Taxi taxi;
    }

    public static class StandplaatsWrapper {
        public Standplaats standplaats;
    }

    public static class BedrijfWrapper {
        public Bedrijf bedrijf;
    }

}
