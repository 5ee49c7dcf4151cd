/*
 * Describes one list filter that is stored in the database and sent as JSON: the screen it belongs
 * to (Type), whether its title is fixed or user-given, its filter name and its position. The
 * static members map the seven RITTEN filter names to 1-based indexes and read the matching
 * boolean flag from a Rit. Titles of fixed filters are resolved through a BaseActivity; custom
 * titles are shown as stored.
 */
package tmc.taxiid.partner.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import tmc.taxiid.partner.BaseActivity;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class Filter {

    public static final String RITTEN_FILTER_COMPLETED = "completed";
    public static final String RITTEN_FILTER_TODO = "todo";
    public static final String RITTEN_FILTER_ACTIVE = "active";
    public static final String RITTEN_FILTER_ACCEPTED = "accepted";
    public static final String RITTEN_FILTER_OPERATOR = "operator";
    public static final String RITTEN_FILTER_SEND = "send";
    public static final String RITTEN_FILTER_ALL = "all";
    /**
     * Array order defines the indexes: the name at position i is the one whose idx constant equals
     * i+1.
     */
    public static final String[] idxRITTEN_FILTERs = {RITTEN_FILTER_COMPLETED, RITTEN_FILTER_TODO, RITTEN_FILTER_ACTIVE, RITTEN_FILTER_ACCEPTED, RITTEN_FILTER_OPERATOR, RITTEN_FILTER_SEND, RITTEN_FILTER_ALL};
    public static final int idxRITTEN_FILTER_COMPLETED = 1;
    public static final int idxRITTEN_FILTER_TODO = 2;
    public static final int idxRITTEN_FILTER_ACTIVE = 3;
    public static final int idxRITTEN_FILTER_ACCEPTED = 4;
    public static final int idxRITTEN_FILTER_OPERATOR = 5;
    public static final int idxRITTEN_FILTER_SEND = 6;
    public static final int idxRITTEN_FILTER_ALL = 7;


    /**
     * Generated by the database on insert, so a new Filter has 0 here until it is saved.
     */
    @DatabaseField(generatedId = true)
    public int id;

    @JsonProperty
    @DatabaseField
    public FilterType filterType = FilterType.fixed;

    @JsonProperty
    @DatabaseField
    private String title;

    /**
     * index = true adds a database index on this column; new filters default to KAART.
     */
    @DatabaseField(index = true)
    public Type type = Type.KAART;

    @JsonProperty
    @DatabaseField
    public String filterName;

    @DatabaseField
    public int order;

    public Filter(String title, String filterName) {
        this.title = title;
        this.filterName = filterName;
        this.filterType = FilterType.fixed;
    }

    /**
     * Leaves filterType at its field default, fixed, which the two-argument constructor also sets
     * explicitly.
     */
    public Filter(String title, String filterName, Type type) {
        this.title = title;
        this.filterName = filterName;
        this.type = type;
    }

    /**
     * ORMLite and Jackson need this no-argument constructor, because they create the object first
     * and then fill its fields.
     */
    public Filter() {
    }


    public static int getIndexForFiltername(String filtername) {
        for (int i=0; i<idxRITTEN_FILTERs.length; i++) {
            if (idxRITTEN_FILTERs[i].equals(filtername)) {
                return i+1;
            }
        }
        return -1;
    }

    /**
     * The name at position i selects r.filter(i+1), so "completed" reads filter1 and "all" reads
     * filter7. An unknown name gives false.
     */
    public static boolean hasFilterSet(Rit r, String filterName) {
        for (int i=0; i<idxRITTEN_FILTERs.length; i++) {
            if (idxRITTEN_FILTERs[i].equals(filterName)) {
                if (i == 0) return r.filter1;
                if (i == 1) return r.filter2;
                if (i == 2) return r.filter3;
                if (i == 3) return r.filter4;
                if (i == 4) return r.filter5;
                if (i == 5) return r.filter6;
                if (i == 6) return r.filter7;
                if (i == 7) return r.filter8;
                if (i == 8) return r.filter9;
                if (i == 9) return r.filter10;
                if (i == 10) return r.filter11;
                if (i == 11) return r.filter12;
                if (i == 12) return r.filter13;
                if (i == 13) return r.filter14;
                if (i == 14) return r.filter15;
            }
        }
        return false;
    }

    public static String getFiltername(int idx) {
        return idxRITTEN_FILTERs[idx-1];
    }

    /**
     * A custom filter shows its stored title unchanged; a fixed filter passes its stored title to
     * baseActivity.getString.
     */
    public String getTitle(BaseActivity baseActivity) {
        if (filterType == FilterType.custom) {
            return title;
        } else {
            return baseActivity.getString(title);
        }
    }

    public enum Type {
        KAART, RITTEN, ADRES
    }

    public enum FilterType {
        fixed, custom
    }
}
