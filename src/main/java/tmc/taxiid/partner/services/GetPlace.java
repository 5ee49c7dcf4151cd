/*
 * Runnable that looks up one place id at the PLACES_URL details endpoint and posts the result as a
 * LocationEvent on the default EventBus. run reads the whole HTTP body, parses it with JSONObject,
 * and turns the "result" object into plain maps and lists with fromJson. It then takes the
 * coordinates from geometry.location and the street, house number, city, postal code and country
 * from address_components, and copies them into a Location. If an IOException or JSONException
 * occurs, it is printed and no event is posted.
 */
package tmc.taxiid.partner.services;

import android.util.Log;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tmc.taxiid.partner.Application;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Location;
import tmc.taxiid.partner.events.LocationEvent;

@SuppressWarnings("all")
public class GetPlace implements Runnable {

    /**
     * Map taken from result.geometry.location; its "lat" and "lng" entries are read as Double.
     */
    private HashMap<String,Object> location;
    private String housenumber;
    private String street;
    private String city;
    private String postalcode;
    private String country;
    private String countryCode;
    private InputStream inputStream = null;
    private String result = "";
    private Map<String, Object> data;
    private String placeId;

    public GetPlace(String placeId) {
        this.placeId = placeId;
    }

    public void run() {
        URL url = null;
        try {
            String u = RestService.PLACES_URL + "details/json?placeid=";
            // For placeId "abc" the URL becomes PLACES_URL + "details/json?placeid=abc&key=" + the
            // string resource google_web_api_key.
            u = String.format("%s%s%s%s", u, placeId, "&key=", Application.getInstance().getString(R.string.google_web_api_key));
            url = new URL(u);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            HttpURLConnection  connection = (HttpURLConnection) url.openConnection();
            this.inputStream = connection.getInputStream();
            // The body is decoded as UTF-8; the 8 is the reader's buffer size in characters.
            BufferedReader bReader = new BufferedReader(new InputStreamReader(this.inputStream, "utf-8"), 8);
            StringBuilder sBuilder = new StringBuilder();
            String line = null;

            while ((line = bReader.readLine()) != null) {
                sBuilder.append(line + "\n");
            }

            this.inputStream.close();
            this.result = sBuilder.toString();
            JSONObject json = new JSONObject(result);
            data = fromJson(json.getJSONObject("result"));
            // The casts work because fromJson builds every JSON object as a HashMap.
            this.location = (HashMap<String, Object>) ((HashMap<String, Object>) data.get("geometry")).get("location");
            connection.disconnect();

            // fromJson builds every JSON array as an ArrayList, so this cast matches its output.
            ArrayList<HashMap<String,Object>> address = (ArrayList<HashMap<String,Object>>)data.get("address_components");
            for (HashMap<String,Object> item : address)
            {
                ArrayList<String> streetnumber = (ArrayList<String>)item.get("types");
                // A component can list several types, and each type that matches assigns its
                // field. A later component with the same type overwrites an earlier one.
                for (String key : streetnumber)
                {
                    if (key.equals("street_number")) {
                        this.housenumber = (String)item.get("long_name");

                    } else if (key.equals("route")) {
                        this.street = (String)item.get("long_name");

                    } else if (key.equals("locality")) {
                        this.city = (String)item.get("long_name");

                    } else if (key.equals("country")) {
                        // The country code comes from short_name, while every other part comes
                        // from long_name.
                        this.countryCode = (String)item.get("short_name");
                        this.country = (String)item.get("long_name");
                    }
                    else if (key.equals("postal_code")) {
                        this.postalcode = (String)item.get("long_name");

                    }

                }
            }

            Location l = new Location((Double)this.location.get("lat"),(Double)this.location.get("lng"));
            // Missing address parts become empty strings, so none of these Location fields is left
            // null.
            if (this.street != null)
                l.street = this.street;
            else
                l.street="";
            if (this.city != null)
                l.city = this.city;
            else
                l.city="";
            if (this.housenumber != null)
                l.housenr = this.housenumber;
            else
                l.housenr = "";
            if (this.postalcode != null)
                l.zipcode = this.postalcode;
            else
                l.zipcode = "";

            // Taken straight from the map, so it is null when the response has no
            // formatted_address.
            l.internationalalias = (String)this.data.get("formatted_address");
            if (this.country != null)
                l.country = this.country;
            else
                l.country="";
            Log.e("test", "run: posting event");
            // The event is posted on whatever thread runs run().
            EventBus.getDefault().post(new LocationEvent(l));
        } catch (IOException e) {
            e.printStackTrace();


        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks every key, and nested values go through fromJson(Object). For example,
     * {"a":[1,{"b":null}]} becomes a map with a → [1, {b → null}].
     */
    public static Map<String, Object> fromJson(JSONObject object) {
        if(object == null) return null;
        Map<String,Object> result = new HashMap<>();
        if(object != null) {
            Iterator<String> keysItr = object.keys();
            while(keysItr.hasNext()) {
                String key = keysItr.next();
                Object value = object.opt(key);
                result.put(key, fromJson(value));
            }
        }
        return result;
    }

    /**
     * Keeps element order. Each element is converted by fromJson(Object), so nested arrays become
     * nested lists.
     */
    public static List<Object> fromJson(JSONArray array) {
        if(array == null) return null;
        List<Object> result = new ArrayList<>();
        if(array != null) {
            for(int i = 0, l = array.length(); i<l; i++) {
                Object value = array.opt(i);
                result.add(fromJson(value));
            }
        }
        return result;
    }


    /**
     * JSONObject.NULL turns into Java null, JSONObject and JSONArray values are converted by
     * recursion, and any other value is returned unchanged.
     */
    private static Object fromJson(Object value) {
        if(value == JSONObject.NULL) value = null;
        else if(value instanceof JSONObject) value = fromJson((JSONObject) value);
        else if(value instanceof JSONArray) value = fromJson((JSONArray) value);
        return value;
    }
}
