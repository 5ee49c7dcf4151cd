/*
 * Turns a place-search response into Location objects for the rest of the app. Jackson fills
 * results with SearchResultWrapper entries, and each entry holds a GeometryWrapper that holds a
 * LocationWrapper. getData flattens each entry into a Location that uses the formatted address as
 * street and has no city or house number. Unknown JSON properties are ignored at every level, and
 * setTypes maps the types array onto a small enum.
 */
package tmc.taxiid.partner.data.jsonwrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import tmc.taxiid.partner.data.Location;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchRestResult extends RestResult {
    public List<SearchResultWrapper> results;

    /**
     * Gives one Location per result, in the same order. Coordinates are copied only when both
     * geometry and its location are present; otherwise latitude and longitude are left unset.
     */
    public List<Location> getData() {
        ArrayList<Location> retval = new ArrayList<Location>();
        for (SearchResultWrapper wrap : results) {
            Location loc = new Location();
            loc.street = wrap.formatted_address;
            loc.city = "";
            loc.housenr = "";
            loc.reference = wrap.reference;
            if (wrap.geometry != null && wrap.geometry.location != null) {
                loc.latitude = wrap.geometry.location.lat;
                loc.longitude = wrap.geometry.location.lng;
            }
            retval.add(loc);
        }
        return retval;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SearchResultWrapper {
        public String formatted_address;
        public GeometryWrapper geometry;
        public String icon;
        public String name;
        public String reference;
        public String vicinity;

        public List<Type> types;

        public enum Type {
            unknown, street_address, street_number, route
        }

        /**
         * valueOf throws for a type string it does not know, so that string is dropped. If nothing
         * matches, the list holds just unknown, so it is never empty after this runs. For example,
         * ["route","political"] gives [route] and ["political"] gives [unknown].
         */
        @JsonProperty("types")
        public void setTypes(String[] types) {
            this.types = new ArrayList<Type>();
            for (String type : types) {
                Type t = Type.unknown;
                try {
                    t = Type.valueOf(type);
                    this.types.add(t);
                } catch (Throwable t2) {
                }
            }
            if (this.types.size() == 0) {
                this.types.add(Type.unknown);
            }
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GeometryWrapper {
        public LocationWrapper location;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LocationWrapper {
        public double lat;
        public double lng;
    }
}
