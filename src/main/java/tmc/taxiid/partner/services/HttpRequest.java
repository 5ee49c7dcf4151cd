/*
 * Sends the app's HTTP requests through one lazily built OkHttp client and returns each reply as
 * an HttpResponse paired with the Request that produced it. The GET helpers build a query on
 * RestService.GETDATA_URL from an action, a token, a position and key/value varargs. The POST
 * helpers send form-encoded or JSON bodies, by default to RestService.CHANGE_URL. Every call goes
 * through getClient(), which on first use sets timeouts, an optional disk cache, a User-Agent
 * interceptor, a gzip interceptor and a DNS fallback for the two service hosts. Most entry points
 * catch I/O failures and return null instead of throwing.
 */
package tmc.taxiid.partner.services;

import android.location.Location;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.util.Log;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.GzipSink;
import okio.GzipSource;
import okio.Okio;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Connection;
import com.squareup.okhttp.Dns;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

import tmc.taxiid.partner.Application;
import tmc.taxiid.partner.BuildConfig;

public final class HttpRequest {

    private static final org.slf4j.Logger sLogger = LoggerFactory.getLogger("HttpRequest");

    /**
     * Host names parsed once from the production and staging service URLs; the DNS fallback in
     * getClient() compares lookups against them.
     */
    private static String prodHost;
    private static String stagingHost;
    /**
     * Shared client, built on the first getClient() call and reused by every request, so its
     * connection pool and cache are shared too.
     */
    private static OkHttpClient http_client;
    /**
     * Cache location under the application's cache directory; it is only handed to OkHttp when the
     * path turns out to be writable.
     */
    private static File sCacheDir;

    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    private static final String ENCODING_GZIP = "gzip";

    /**
     * Alphabet of 64 characters from which sGenerateMultiPartFormBoundary() draws random boundary
     * characters.
     */
    private static final char[] sMultiPartCharacters ="-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /**
     * Lazily initialises the cache path, both host names and the client in that order. The DNS
     * fallback reads prodHost and stagingHost, so they must be set before the client can resolve
     * anything. The method is not synchronized, so simultaneous first calls may each build a
     * client.
     */
    private static OkHttpClient getClient() {

        if (sCacheDir == null) {
            sCacheDir = new File(Application.getInstance().getCacheDir(), "okhttpcache");
        }

        // A creation failure is reported silently and does not stop the client from being built;
        // it only leaves the cache out if the path is not writable.
        if (!sCacheDir.exists()) {
            try {
                sCacheDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Application.getErrorReporter().handleSilentException(e);
            }
        }
        if (prodHost == null) {
            prodHost = Uri.parse("http://webservice.fleetapp.example/inspire/").getHost();
        }
        if (stagingHost == null) {
            stagingHost = Uri.parse("http://webservice.v2.fleetapp.example/inspire/").getHost();
        }

        // Timeouts are 20 000 ms to connect, 20 000 ms per read and 40 000 ms per write. Failed
        // connections are retried by OkHttp itself.
        if (http_client == null) {
            http_client = new OkHttpClient();
            http_client.setRetryOnConnectionFailure(true);
            http_client.setConnectTimeout(20000, TimeUnit.MILLISECONDS);
            http_client.setReadTimeout(20000, TimeUnit.MILLISECONDS);
            http_client.setWriteTimeout(40000, TimeUnit.MILLISECONDS);
            if (sCacheDir.canWrite()) {
                // 1024 * 1024 * 8 gives a cache limit of 8 388 608 bytes (8 MiB).
                http_client.setCache(new Cache(sCacheDir, 1024 * 1024 * 8));
            }
            // Application interceptor, so the "Android/<version name>" agent is set once per call
            // before redirects or retries.
            http_client.interceptors().add(new UserAgentInterceptor(String.format("Android/%s", BuildConfig.VERSION_NAME)));
            // Network interceptor with request compression off (false), so only gzip-encoded
            // responses are changed. Because the request helpers set Accept-Encoding themselves,
            // decompression is left to this interceptor.
            http_client.networkInterceptors().add(new GzipRequestResponseInterceptor(false));
            // Resolution goes to the system resolver first; only an UnknownHostException for one
            // of the two service hosts leads to the byte-array fallback, and any other host gets
            // the original exception rethrown.
            http_client.setDns(new Dns() {
                @Override
                public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                    try {
                        return Dns.SYSTEM.lookup(hostname);
                    } catch (UnknownHostException e) {
                        if (prodHost.equalsIgnoreCase(hostname)) {
                            InetAddress addr = InetAddress.getByAddress(hostname, new byte[]{});
                            List<InetAddress> list = new ArrayList<>();
                            list.add(addr);
                            return list;
                        }
                        if (stagingHost.equalsIgnoreCase(hostname)) {
                            InetAddress addr = InetAddress.getByAddress(hostname, new byte[]{});
                            List<InetAddress> list = new ArrayList<>();
                            list.add(addr);
                            return list;
                        }
                        throw e;
                    }
                }
            });
        }

        return http_client;
    }

    public static Pair<Request, HttpResponse> customGet(String url, final String... params) {
        if (params != null && params.length > 0) {
            StringBuilder urlbuilder = new StringBuilder(url);
            try  {
                // Keys are appended unencoded; only values pass through URLEncoder, which turns
                // spaces into '+'.
                for (int p = 0; p < params.length; p += 2) {
                    urlbuilder.append('&');
                    urlbuilder.append(params[p]);
                    urlbuilder.append('=');
                    urlbuilder.append(URLEncoder.encode(params[p + 1], "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            url = urlbuilder.toString();
        }

        Request.Builder requestBuilder = new Request.Builder().get().addHeader("Content-Type", "application/json").addHeader("Accept-Encoding", "gzip").url(url);

        try {
            if (sLogger.isDebugEnabled()) {
                sLogger.trace("request start: '{}': {}", url);
            } else if (sLogger.isDebugEnabled()) {
                sLogger.debug("request start: '{}'", url);
            }
            Request request = requestBuilder.get().build();
            HttpResponse httpResponse = new HttpResponse(getClient().newCall(request).execute());
            if (sLogger.isDebugEnabled()) {
                sLogger.debug("request finished: '{}' (response code: {})", url, httpResponse.getStatusLine().getStatusCode());
            }
            return new Pair<Request, HttpResponse>(request, httpResponse);
        } catch (IOException e) {
            sLogger.error("request failed: '{}': {}", url, e);
            Application.getErrorReporter().handleSilentException(e);
        }

        return null;
    }

    /**
     * Swallows every exception from the throwing overload, so callers receive null both for
     * network failures and for any other error.
     */
    public static Pair<Request, HttpResponse> get(final String action, final String token, final Location position, final String... params) {
        Pair<Request, HttpResponse> result = null;
        try {
            result = get(false, action, token, position, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds the GETDATA query and runs it synchronously. With throwOnFailure false an IOException
     * yields null; when it is true the IOException is rethrown. Other exceptions always propagate
     * to the caller.
     */
    public static Pair<Request, HttpResponse> get(final boolean throwOnFailure, final String action, final String token, final Location position, final String... params) throws Exception {
        double Longitude = 0, Latitude = 0;
        long unixTime = 0;

        // Without a position the status stays "none" and latitude, longitude and time stay 0.
        String gpsStatus = "none";
        if (position != null) {
            Longitude = position.getLongitude();
            Latitude = position.getLatitude();
            unixTime = position.getTime();
            // Provider names are mapped to the status strings the server expects; "SERVER" is sent
            // lower-cased, and any other non-null provider is reported as "gps".
            if (position.getProvider().equals("gps")) {
                gpsStatus = "gps";
            } else if (position.getProvider().equals("network")) {
                gpsStatus = "network";
            } else if (position.getProvider().equals("passive")) {
                gpsStatus = "passive";
            } else if (position.getProvider().equals("SERVER")) {
                gpsStatus = "server";
            } else if (position.getProvider() != null) {
                gpsStatus = "gps"; // set default
            }
        }

        String query;
        // The match is on any element equal to "gps", so it is true whether "gps" appears as a key
        // or as a value.
        if (params != null && params.length > 0 && Arrays.asList(params).contains("gps")) {
            // With a "gps" parameter only the time and a fixed gps status are sent, no position.
            query = String.format(Locale.US, "%saction=%s&token=%s&time=%d&gpsstatus=%s", RestService.GETDATA_URL, action, token, unixTime, "gps");
        } else {
            // A null, empty or "0" token sends the action alone, with no token or position fields.
            if (token == null || token.equals("") || token.equals("0")) {
                query = String.format(Locale.US, "%saction=%s", RestService.GETDATA_URL, action);
            } else {
                // Locale.US keeps '.' as the decimal mark and %f prints six decimals. For example,
                // lat 52.1 and lon 4.3 become "gps=52.100000,4.300000", latitude first.
                query = String.format(Locale.US, "%saction=%s&token=%s&gps=%f,%f&time=%d&gpsstatus=%s", RestService.GETDATA_URL, action, token, Latitude, Longitude, unixTime, gpsStatus);
            }
        }

        if (params != null && params.length > 0) {
            StringBuilder urlbuilder = new StringBuilder(query);
            try {
                // Params are read as key/value pairs, so an odd count runs past the array end on
                // the last key.
                for (int p = 0; p < params.length; p += 2) {
                    String key = params[p];
                    String value = params[p+1];
                    // "stack" parameters are not sent
                    if (!key.equals("stack")) {
                        urlbuilder.append('&');
                        urlbuilder.append(key);
                        urlbuilder.append("=");
                        urlbuilder.append(URLEncoder.encode(value, "UTF-8"));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            query = urlbuilder.toString();
        }

        Request.Builder requestBuilder = new Request.Builder().get().addHeader("Content-Type", "application/json").addHeader("Accept-Encoding", "gzip").url(query);

        try {
            if (sLogger.isTraceEnabled()) {
                // The token is masked before the URL is written to the trace log; at debug level
                // only the action name is logged.
                sLogger.trace("request start: '{}': {}", action, query.replaceAll("token=[^&]*", "token=***"));
            } else if (sLogger.isDebugEnabled()) {
                sLogger.debug("request start: '{}'", action);
            }
            Request request = requestBuilder.build();
            HttpResponse httpResponse = new HttpResponse(getClient().newCall(request).execute());
            if (sLogger.isDebugEnabled()) {
                sLogger.debug("request finished: '{}' (response code: {})", action, httpResponse.getStatusLine().getStatusCode());
            }
            return new Pair<Request, HttpResponse>(request, httpResponse);
        } catch (IOException e) {
            // After a swallowed failure, control falls through to return null.
            if (throwOnFailure) {
                throw e;
            }
        }

        return null;
    }

    /**
     * Form POST to CHANGE_URL with only varargs pairs and no map.
     */
    public static Pair<Request, HttpResponse> post(final String action, final String token, final String... params)
    {
        return post(RestService.CHANGE_URL, action, token, null, params);
    }

    /**
     * Copies the list into a map, so a later duplicate name overwrites an earlier one. The list is
     * iterated directly and must not be null.
     */
    public static Pair<Request, HttpResponse> post(final String action, final String token, final List<BasicNameValuePair> params, final String... parameters)
    {
        HashMap<String, String> mapParams = new HashMap<String, String>();

        for (BasicNameValuePair param : params) {
            mapParams.put(param.getName(), param.getValue());
        }

        return post(RestService.CHANGE_URL, action, token, mapParams, parameters);
    }

    public static Pair<Request, HttpResponse> post(final String action, final String token, final HashMap<String, String> params, final String... parameters)
    {
        return post(RestService.CHANGE_URL, action, token, params, parameters);
    }

    /**
     * Sends a form POST. Each varargs pair goes both into the URL query and into the form body,
     * while map entries go only into the body. For example, post("u?", "login", "t", null, "user",
     * "a b", "gps", "52.1,4.3") requests "u?action=login&token=t&user=a+b&gps=52.1%2C4.3" with the
     * form body user=a+b&gps=52.1,4.3. Any I/O failure, timeouts included, returns null.
     */
    public static Pair<Request, HttpResponse> post(String url, final String action, final String token, final HashMap<String, String> params, final String... parameters)
    {
        // The url argument must end so that "action=" can follow directly, typically with '?'.
        if (token != null)
            url = String.format(Locale.US, "%saction=%s&token=%s", url, action, token);
        else
            url = String.format(Locale.US, "%saction=%s", url, action);

        StringBuilder urlbuilder = new StringBuilder(url);

        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        if (parameters != null && parameters.length > 0) {
            // An odd number of varargs is rejected with IllegalArgumentException before any
            // request is made.
            if (parameters.length % 2 == 0) {
                for (int p = 0; p < parameters.length; p += 2) {

                    try {
                        String key = URLEncoder.encode(parameters[p], "UTF-8");
                        String value = URLEncoder.encode(parameters[p + 1], "UTF-8");
                        // The "gps" value goes into the body unencoded, so its comma stays literal
                        // instead of becoming %2C. In the URL the encoded form is still used.
                        if ("gps".equals(key)) {
                            formBuilder.addEncoded(key, parameters[p + 1]);
                        } else {
                            formBuilder.addEncoded(key, value);
                        }
                        // A pair whose encoding fails is reported and left out of both the URL and
                        // the body.
                        urlbuilder.append("&").append(key).append("=").append(value);
                    } catch (UnsupportedEncodingException ignored) {
                        Application.getErrorReporter().handleSilentException(ignored);
                    }

                }
            } else {
                throw new IllegalArgumentException("Parameters moeten als key->value worden meegegeven. Dus even aantal zijn");
            }
        }

        // Map entries use add(), so FormEncodingBuilder encodes them; they never appear in the
        // URL.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
        }

        // The URL is only replaced when at least one pair was appended.
        if (url.length() < urlbuilder.length()) {
            url = urlbuilder.toString();
        }

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(formBuilder.build());
        try {
            if (sLogger.isTraceEnabled()) {
                sLogger.trace("request start '{}': {}", action, url.replaceAll("token=[^&]*", "token=***"));
            }

            Request request = requestBuilder.build();
            HttpResponse httpResponse = new HttpResponse(getClient().newCall(request).execute());

            if (sLogger.isTraceEnabled()) {
                sLogger.trace("request finished: '{}' (response code: {})", action, httpResponse.getStatusLine().getStatusCode());
            }

            // The caller receives the Request together with the response so that it can inspect
            // what was sent.
            return new Pair<Request, HttpResponse>(request, httpResponse);
        } catch (SocketTimeoutException e) {
            // failed requests are returned as null
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Sends a POST whose body is a JSON object of string fields, with only the action in the URL.
     * The token is put into the JSON only when varargs are present, so a call with the map alone
     * sends no token. Map entries are added after the varargs and overwrite equal keys. Odd
     * varargs counts throw IllegalArgumentException, and I/O failures return null.
     */
    public static Pair<Request, HttpResponse> postJSON(String url, final String action, final String token, final HashMap<String, String> params, final String... parameters)
    {
        JSONObject jsonObject = new JSONObject();
        url = String.format(Locale.US, "%saction=%s", url, action);

        StringBuilder urlbuilder = new StringBuilder(url);

        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        if (parameters != null && parameters.length > 0) {
            try {
                if (token != null) {
                    jsonObject.put("token", token);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (parameters.length % 2 == 0) {
                for (int p = 0; p < parameters.length; p += 2) {

                    try {
                        String key = parameters[p];
                        String value = parameters[p + 1];
                        jsonObject.put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                throw new IllegalArgumentException("Parameters moeten als key->value worden meegegeven. Dus even aantal zijn");
            }
        }

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (url.length() < urlbuilder.length()) {
            url = urlbuilder.toString();
        }

        // The JSON text is sent as UTF-8 with an application/json content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(body);
        try {
            if (sLogger.isTraceEnabled()) {
                sLogger.trace("request start '{}': {}", action, url);
            }

            Request request = requestBuilder.build();
            HttpResponse httpResponse = new HttpResponse(getClient().newCall(request).execute());

            if (sLogger.isTraceEnabled()) {
                sLogger.trace("request finished: '{}' (response code: {})", action, httpResponse.getStatusLine().getStatusCode());
            }

            return new Pair<Request, HttpResponse>(request, httpResponse);
        } catch (SocketTimeoutException e) {
            // failed requests are returned as null
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Returns a random multipart boundary of 30 to 40 characters: nextInt(11) adds 0 to 10 to the
     * base of 30. java.util.Random is used, so the boundary is not cryptographically random.
     */
    public static String sGenerateMultiPartFormBoundary()
    {
        final StringBuilder out = new StringBuilder();
        final Random rand = new Random();
        int count = 30 + rand.nextInt(11);
        for(int i = 0; i < count; i++) {
            out.append(sMultiPartCharacters[rand.nextInt(sMultiPartCharacters.length)]);
        }
        return out.toString();
    }

    public static class HttpEntity
    {
        public RequestBody build() {
            return null;
        }
    }

    /**
     * Optionally gzips outgoing bodies and always decompresses gzip-encoded responses. It replaces
     * each changed body with a fully buffered one so that its length is known.
     */
    static class GzipRequestResponseInterceptor implements Interceptor {

        /**
         * When true, a request with a body and no Content-Encoding header is sent compressed.
         */
        private final boolean gzipRequest;

        GzipRequestResponseInterceptor(boolean gzipRequest) {
            this.gzipRequest = gzipRequest;
        }

        @Override
        public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            Request request;
            com.squareup.okhttp.Response response;

            // Only bodies without a Content-Encoding header are compressed, so an already encoded
            // request is never compressed a second time.
            if (gzipRequest && originalRequest.body() != null && originalRequest.header("Content-Encoding") == null) {
                request = originalRequest.newBuilder()
                        .header("Content-Encoding", "gzip")
                        .method(originalRequest.method(), forceContentLength(gzip(originalRequest.body())))
                        .build();
                response = chain.proceed(request);
            } else {
                request = originalRequest;
                response = chain.proceed(request);
            }

            // A gzip response gets its body unpacked and its Content-Encoding header removed, so
            // later readers see plain bytes. The response is also tied back to the request as it
            // was before this interceptor ran.
            if ("gzip".equals(response.header("Content-Encoding"))) {
                return response.newBuilder()
                        .request(originalRequest)
                        .removeHeader("Content-Encoding")
                        .body(forceContentLength(gzip(response.body())))
                        .build();
            }

            return response;
        }

        /**
         * Buffers the whole body in memory at once because the gzip wrappers report -1. After
         * that, contentLength() returns the real byte count. Writing consumes the buffered bytes,
         * so the body can be written only once.
         */
        private RequestBody forceContentLength(final RequestBody requestBody) throws IOException {
            final Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return requestBody.contentType();
                }

                @Override
                public long contentLength() {
                    return buffer.size();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    sink.write(buffer.readByteString());
                }
            };
        }

        /**
         * Reads the entire decompressed stream into memory and keeps the total in totalRead.
         */
        private ResponseBody forceContentLength(final ResponseBody responseBody) throws IOException {
            final Buffer buffer = new Buffer();
            final long totalRead = buffer.writeAll(responseBody.source());

            return new ResponseBody() {
                @Override
                public MediaType contentType() {
                    return responseBody.contentType();
                }

                @Override
                public long contentLength() {
                    long size = buffer.size();
                    Log.v("CONTENT_LENGTH", size + " - " + totalRead);
                    // The buffer shrinks as the caller reads from source(), so the total recorded
                    // at buffering time keeps the length stable. For example, after reading 300 of
                    // 1000 bytes, size is 700 and totalRead is 1000, and 1000 is returned.
                    return Math.max(size, totalRead);
                }

                @Override
                public BufferedSource source() throws IOException {
                    return buffer;
                }
            };
        }

        /**
         * Despite the name, this wraps the source in a GzipSource, so reading it yields
         * decompressed bytes.
         */
        private ResponseBody gzip(final ResponseBody body) {
            return new ResponseBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                @Override
                public long contentLength() throws IOException {
                    return -1; // set to -1 as we dont know, forceContentLength() deals with this
                }

                @Override
                public BufferedSource source() throws IOException {
                    // A fresh GzipSource is built on every call over the same underlying source.
                    return Okio.buffer(new GzipSource(body.source()));
                }
            };
        }

        /**
         * Compresses the wrapped body while it is written.
         */
        private RequestBody gzip(final RequestBody body) {
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                @Override
                public long contentLength() {
                    return -1; // set to -1 as we dont know, forceContentLength() deals with this
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                    body.writeTo(gzipSink);
                    // Closing the gzip sink writes the gzip trailer; without it the receiver would
                    // get a truncated stream.
                    gzipSink.close();
                }
            };
        }
    }

    /**
     * Forces a single User-Agent header with a fixed value on every request.
     */
    public static class UserAgentInterceptor implements Interceptor {

        private final String userAgent;

        public UserAgentInterceptor(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // Removing before adding leaves exactly one User-Agent, even if the caller set one.
            Request requestWithUserAgent = originalRequest.newBuilder()
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", userAgent)
                    .build();
            return chain.proceed(requestWithUserAgent);
        }
    }

    /**
     * Writes request and response lines, headers and bodies to a Logger, in the detail set by its
     * Level. At BODY level it buffers the whole response body and passes on a copy so that the
     * body can still be read after logging.
     */
    private static final class HttpLoggingInterceptor implements com.squareup.okhttp.Interceptor {

        public enum Level {
            /** No logs. */
            NONE,
            /**
             * Logs request and response lines.
             * <p/>
             * Example:
             * <pre>{@code
             * --> POST /greeting HTTP/1.1 (3-byte body)
             *
             * <-- HTTP/1.1 200 OK (22, 6-byte body)
             * }</pre>
             */
            BASIC,
            /**
             * Logs request and response lines and their respective headers.
             * <p/>
             * Example:
             * <pre>{@code
             * --> POST /greeting HTTP/1.1
             * Host: example.com
             * Content-Type: plain/text
             * Content-Length: 3
             * --> END POST
             *
             * <-- HTTP/1.1 200 OK (22)
             * Content-Type: plain/text
             * Content-Length: 6
             * <-- END HTTP
             * }</pre>
             */
            HEADERS,
            /**
             * Logs request and response lines and their respective headers and bodies (if present).
             * <p/>
             * Example:
             * <pre>{@code
             * --> POST /greeting HTTP/1.1
             * Host: example.com
             * Content-Type: plain/text
             * Content-Length: 3
             *
             * Hi?
             * --> END POST
             *
             * <-- HTTP/1.1 200 OK (22)
             * Content-Type: plain/text
             * Content-Length: 6
             *
             * Hello!
             * <-- END HTTP
             * }</pre>
             */
            BODY
        }

        public interface Logger {
            void log(String message);

            /** A {@link Logger} defaults output appropriate for the current platform. */
            Logger DEFAULT = new Logger() {
                // Logs at verbose priority with an empty tag.
                @Override public void log(String message) {
                    Log.v("", message);
                }
            };
        }

        private static final Charset UTF8 = Charset.forName("UTF-8");

        private final Logger logger;
        /**
         * Volatile so that setLevel() from another thread is seen by later calls; it defaults to
         * logging nothing.
         */
        private volatile Level level = Level.NONE;

        /** Change the level at which this interceptor logs. */
        public void setLevel(Level level) {
            this.level = level;
        }

        public HttpLoggingInterceptor() {
            this(Logger.DEFAULT);
        }

        public HttpLoggingInterceptor(Logger logger) {
            this.logger = logger;
        }

        @Override
        public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
            // Read once into a local, so a concurrent setLevel() cannot change the level partway
            // through one request.
            Level level = this.level;

            Request request = chain.request();
            if (level == Level.NONE) {
                return chain.proceed(request);
            }

            boolean logBody = level == Level.BODY;
            // BODY implies headers, so HEADERS and BODY both print header lines.
            boolean logHeaders = logBody || level == Level.HEADERS;

            RequestBody requestBody = request.body();
            boolean hasRequestBody = requestBody != null;

            Connection connection = chain.connection();
            // When there is no connection, as for an application interceptor, HTTP/1.1 is shown.
            Protocol protocol = connection != null ? connection.getProtocol() : Protocol.HTTP_1_1;
            String requestStartMessage = "--> " + request.method() + ' ' + requestPath(request.httpUrl()) + ' ' +
                    protocol(protocol);
            // At BASIC only, the body size goes on the start line, because no END line is printed
            // at that level.
            if (!logHeaders && hasRequestBody) {
                requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
            }
            logger.log(requestStartMessage);

            if (logHeaders) {
                Headers headers = request.headers();
                for (int i = 0, count = headers.size(); i < count; i++) {
                    logger.log(headers.name(i) + ": " + headers.value(i));
                }

                if (logBody && hasRequestBody) {
                    Buffer buffer = new Buffer();
                    // The request body is written into a separate buffer for logging, so the body
                    // must be one that can be written more than once.
                    requestBody.writeTo(buffer);

                    Charset charset = UTF8;
                    MediaType contentType = requestBody.contentType();
                    if (contentType != null) {
                        contentType.charset(UTF8);
                    }

                    logger.log("");
                    logger.log(buffer.readString(charset));
                }

                String requestEndMessage = "--> END " + request.method();
                if (logBody && hasRequestBody) {
                    requestEndMessage += " (" + requestBody.contentLength() + "-byte body)";
                }
                logger.log(requestEndMessage);
            }

            // The measured time covers everything after this interceptor in the chain, including
            // the network call.
            long startNs = System.nanoTime();
            com.squareup.okhttp.Response response = chain.proceed(request);
            long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

            ResponseBody responseBody = response.body();
            logger.log("<-- " + protocol(response.protocol()) + ' ' + response.code() + ' ' + response.message()
                    + " (" + tookMs + (!logHeaders ? ", " + responseBody.contentLength() + "-byte body" : "") + ')');

            if (logHeaders) {
                Headers headers = response.headers();
                for (int i = 0, count = headers.size(); i < count; i++) {
                    logger.log(headers.name(i) + ": " + headers.value(i));
                }

                if (logBody) {
                    Buffer buffer = new Buffer();
                    // Reads the whole response body. The clone below is logged, so the buffer
                    // keeps its bytes for the replacement body.
                    responseBody.source().readAll(buffer);

                    Charset charset = UTF8;
                    MediaType contentType = responseBody.contentType();
                    if (contentType != null) {
                        charset = contentType.charset(UTF8);
                    }

                    // Text is printed only for a positive declared length; an unknown length (-1)
                    // or 0 shows no body text.
                    if (responseBody.contentLength() > 0) {
                        logger.log("");
                        logger.log(buffer.clone().readString(charset));
                    }

                    // the original body has been consumed, so it is replaced by the buffered copy
                    response = response.newBuilder()
                            .body(ResponseBody.create(contentType, responseBody.contentLength(), buffer))
                            .build();
                }

                // The END line repeats the byte count only at BODY level.
                String bodyMessage = logBody ? "<-- END HTTP (" + responseBody.contentLength() + "-byte body)" : "<-- END HTTP";
                logger.log(bodyMessage);
            }

            return response;
        }

        /**
         * Anything other than HTTP/1.0 is printed as "HTTP/1.1".
         */
        private static String protocol(Protocol protocol) {
            return protocol == Protocol.HTTP_1_0 ? "HTTP/1.0" : "HTTP/1.1";
        }

        /**
         * Gives the encoded path plus "?query" when a query exists. For example, /inspire/ with
         * action=x becomes "/inspire/?action=x".
         */
        private static String requestPath(HttpUrl url) {
            String path = url.encodedPath();
            String query = url.encodedQuery();
            return query != null ? (path + '?' + query) : path;
        }
    }
}
