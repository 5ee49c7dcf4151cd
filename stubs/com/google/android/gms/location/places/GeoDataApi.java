// Stand-in for Google Places' GeoDataApi: asks the Places web service (Google's, or the backend replacement) for predictions.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoDataApi {

    /** The app's backend setting; the Places service lives on the same host (as RestService.PLACES_URL). */
    private static final String BACKEND_URL_PROPERTY = "taxiid.backend.url";
    private static final String GOOGLE_PLACES_URL = "https://maps.googleapis.com/maps/api/place/";

    /** Play services' status codes: success, network error, internal error. */
    private static final int SUCCESS = 0;
    private static final int NETWORK_ERROR = 7;
    private static final int INTERNAL_ERROR = 8;

    /** The request runs on the thread that awaits the answer; the wait bounds its connect and read. */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
            final String query, LatLngBounds bounds, AutocompleteFilter filter) {
        // The client, bounds and filter go unused here, whereas Places biases predictions toward
        // the bounds and narrows them by the filter.
        return new PendingResult<AutocompletePredictionBuffer>() {
            @Override
            protected AutocompletePredictionBuffer compute(long timeoutMillis) {
                List<AutocompletePrediction> none = Collections.emptyList();
                try {
                    JSONObject answer = get(placesUrl() + "autocomplete/json?input=" + URLEncoder.encode(query, "UTF-8"),
                            (int) Math.min(timeoutMillis, Integer.MAX_VALUE));
                    String status = answer.optString("status");
                    if (!"OK".equals(status) && !"ZERO_RESULTS".equals(status)) {
                        return new AutocompletePredictionBuffer(new Status(INTERNAL_ERROR,
                                status + " " + answer.optString("error_message"), null), none);
                    }
                    return new AutocompletePredictionBuffer(new Status(SUCCESS), parse(answer.optJSONArray("predictions")));
                } catch (IOException e) {
                    return new AutocompletePredictionBuffer(new Status(NETWORK_ERROR, e.toString(), null), none);
                } catch (JSONException e) {
                    return new AutocompletePredictionBuffer(new Status(INTERNAL_ERROR, e.toString(), null), none);
                }
            }
        };
    }

    private static String placesUrl() {
        String base = System.getProperty(BACKEND_URL_PROPERTY);
        if (base == null || base.trim().length() == 0) {
            return GOOGLE_PLACES_URL;
        }
        URI uri = URI.create(base.trim());
        return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "") + "/maps/api/place/";
    }

    private static JSONObject get(String url, int timeoutMillis) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) {
                body.write(chunk, 0, n);
            }
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /** Google's shape: predictions[].place_id and .description, with matched_substrings[].offset/length. */
    private static List<AutocompletePrediction> parse(JSONArray predictions) throws JSONException {
        List<AutocompletePrediction> list = new ArrayList<AutocompletePrediction>();
        for (int i = 0; predictions != null && i < predictions.length(); i++) {
            JSONObject prediction = predictions.getJSONObject(i);
            JSONArray matches = prediction.optJSONArray("matched_substrings");
            int count = matches != null ? matches.length() : 0;
            int[] offsets = new int[count];
            int[] lengths = new int[count];
            for (int m = 0; m < count; m++) {
                offsets[m] = matches.getJSONObject(m).getInt("offset");
                lengths[m] = matches.getJSONObject(m).getInt("length");
            }
            list.add(new AutocompletePrediction(prediction.optString("place_id", null), prediction.getString("description"),
                    offsets, lengths));
        }
        return list;
    }
}
