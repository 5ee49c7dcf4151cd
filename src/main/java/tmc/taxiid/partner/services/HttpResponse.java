/*
 * Adapts an OkHttp Response to a small status-line, header and entity interface used by the
 * request helpers' callers. The constructor copies the status code, message and headers at once.
 * The body is read only through Entity, where toString() caches the text so that repeated calls
 * return the same string.
 */
package tmc.taxiid.partner.services;

import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class HttpResponse {

    private final Response response;
    private StatusLine statusLine;
    private Entity entity = new Entity();
    private Map<String, List<String>> headers = null;

    /**
     * The response must not be null, because its status and headers are read here.
     */
    public HttpResponse(Response response)
    {
        this.response = response;

        statusLine = new StatusLine();
        statusLine.code = response.code();
        statusLine.message = response.message();

        headers = this.response.headers().toMultimap();
    }

    /**
     * Matches names case-insensitively and returns the first value of the first matching name. It
     * returns null when nothing matches or the list is empty.
     */
    public Header getFirstHeader(String key) {
        Header header = null;
        for(Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (key.equalsIgnoreCase(entry.getKey())) {
                List<String> values = entry.getValue();
                if (values.size() > 0) {
                    header = new Header(entry.getKey(), values.get(0));
                    break;
                }
            }
        }

        return header;
    }

    public Entity getEntity()
    {
        return entity;
    }

    /**
     * Case-insensitive; a name with an empty value list still counts as present.
     */
    public boolean containsHeader(String key) {
        boolean contains = false;
        for(Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (key.equalsIgnoreCase(entry.getKey())) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    public StatusLine getStatusLine()
    {
        return statusLine;
    }

    public class StatusLine
    {
        private int code;
        private String message;

        public int getStatusCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public class Entity
    {
        /**
         * Caches the body text after the first successful toString().
         */
        String mString;

        /**
         * Streams the raw body, bypassing the cached string.
         */
        public InputStream getContent() throws IOException {
            ResponseBody responseBody = response.body();
            return responseBody.byteStream();
        }

        /**
         * Reads the body as text once and returns the cached copy after that. On an IOException it
         * returns null without caching, so a later call reads again.
         */
        @Override
        public String toString() {
            String string = null;
            try {
                if (mString != null) {
                    string = mString;
                } else {
                    ResponseBody responseBody = response.body();
                    string = responseBody.string();
                    mString = string;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return string;
        }
    }
}
