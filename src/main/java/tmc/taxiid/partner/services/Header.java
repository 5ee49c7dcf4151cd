/*
 * HTTP-style header as an android.util.Pair of name and value, also stored in its own fields for
 * getKey and getValue.
 */
package tmc.taxiid.partner.services;

import android.util.Pair;

public class Header extends Pair<String, String> {
    private String key;
    private String value;
    public Header(String key, String value){
        super(key,value);
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }
    public String getValue() {
        return value;
    }
}
