package tmc.taxiid.partner.services;

import android.util.Pair;

/**
 * Keeps its own copies of the pair so getKey and getValue return the constructor arguments.
 */
public class Header extends Pair<String, String> {
    private String key;
    private String value;
    public Header(String field1, String field2){
        super(field1,field2);
        this.key = field1;
        this.value = field2;
    }

    public String getKey() {
        return key;
    }
    public String getValue() {
        return value;
    }
}
