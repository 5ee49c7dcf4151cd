/*
 * Tests RestService and HttpRequest against a local com.sun HttpServer on a free port. The server
 * records each request's method, raw path with query, and body, and it answers with the status and
 * body the test set beforehand. The backend URL system property points the service at this server
 * before each test and is cleared afterwards. Calls go through RestService_ with an Answer
 * listener, whose await() idles the main looper until the callback arrives. The tests can then
 * check which thread the callback ran on, the kind of failure and the parsed result. Other tests
 * cover the derived URLs, the JSON post and LoginManager's check of the current car.
 */
package tmc.taxiid.partner.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import tmc.taxiid.partner.data.Car;
import tmc.taxiid.partner.data.jsonwrappers.CityRestResult;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;

@RunWith(RobolectricTestRunner.class)
public class RestServiceTest {

    private HttpServer server;
    /**
     * The URL the service is pointed at; it ends in "/inspire/".
     */
    private String base;
    /** What the server answers next: status and body. */
    private volatile int answerStatus = 200;
    private volatile String answerBody = "{}";
    /** The last request: method, path?query and body. */
    private final AtomicReference<String[]> lastRequest = new AtomicReference<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 means the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The raw path and query are joined with "?", so a request without a query is
                // recorded as "...?null"; the body is read fully as UTF-8.
                lastRequest.set(new String[]{exchange.getRequestMethod(),
                        exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery(),
                        read(exchange.getRequestBody())});
                byte[] body = answerBody.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                // The length is the byte count of the UTF-8 body, which differs from the character
                // count for non-ASCII text.
                exchange.sendResponseHeaders(answerStatus, body.length);
                // Closing the body stream finishes the exchange.
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/inspire/";
        // RestService reads this property when an instance is obtained, as
        // systemPropertyMovesTheBaseUrl shows.
        System.setProperty(RestService.BACKEND_URL_PROPERTY, base);
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Cleared so that later tests get the default URL.
        System.clearProperty(RestService.BACKEND_URL_PROPERTY);
    }

    @Test
    public void readIsGetToGetdataAndAnswersOnMainLooperWithParsedResult() {
        // The extra "unknown" field checks that parsing ignores properties the result class does
        // not have.
        answerBody = "{\"result\":true,\"cities\":[{\"plaats_id\":7,\"plaatsnaam\":\"Utrecht\"}],\"unknown\":1}";
        Answer<CityRestResult> answer = new Answer<>();

        RestService_.getInstance_(RuntimeEnvironment.getApplication()).getCities(answer, "tok");

        answer.await();
        // A null failure means the success callback was called.
        assertNull(answer.failure);
        assertTrue(answer.onMainThread);
        assertEquals(1, answer.result.cities.size());
        String[] request = lastRequest.get();
        assertEquals("GET", request[0]);
        // The token follows the action in the query and more parameters come after it, hence the
        // "&" at the end.
        assertTrue(request[1], request[1].startsWith("/inspire/getdata?action=getCities&token=tok&"));
    }

    @Test
    public void changeIsPostToChangeAndRefusalGoesToFailureWithParsedResult() {
        // HTTP 200 with result false counts as a refusal, and the body is still parsed into the
        // result.
        answerBody = "{\"result\":false,\"error_msg\":\"error_message_rit_missing\"}";
        Answer<RestResult> answer = new Answer<>();

        RestService_.getInstance_(RuntimeEnvironment.getApplication()).cancelRit(answer, "tok", 42L, true);

        answer.await();
        assertEquals(RestService.RestFailure.SERVER_ERROR, answer.failure);
        assertTrue(answer.onMainThread);
        assertEquals("error_message_rit_missing", answer.result.error_msg);
        String[] request = lastRequest.get();
        assertEquals("POST", request[0]);
        assertTrue(request[1], request[1].startsWith("/inspire/change?action=cancelRit&token=tok"));
        // The id and the flag of cancelRit travel in the POST body, not in the query.
        assertTrue(request[2], request[2].contains("rit_id=42") && request[2].contains("kan_niet_rijden=true"));
    }

    @Test
    public void unreachableServerGivesConnectionFailure() {
        // With the server stopped the connection fails, so there is neither a response nor a
        // result.
        server.stop(0);
        Answer<RestResult> answer = new Answer<>();

        RestService_.getInstance_(RuntimeEnvironment.getApplication()).clientInCar(answer, "tok", 1L);

        answer.await();
        assertEquals(RestService.RestFailure.CONNECTION, answer.failure);
        assertNull(answer.response);
        assertNull(answer.result);
    }

    @Test
    public void errorStatusAndUnparsableAnswerAreFailures() {
        // A 500 answer gives HTTP_ERROR, and its JSON body is still parsed, so the error field is
        // filled.
        answerStatus = 500;
        answerBody = "{\"error\":\"boom\"}";
        Answer<CityRestResult> answer = new Answer<>();
        RestService_.getInstance_(RuntimeEnvironment.getApplication()).getCities(answer, "tok");
        answer.await();
        assertEquals(RestService.RestFailure.HTTP_ERROR, answer.failure);
        assertEquals("boom", answer.result.error);

        answerStatus = 200;
        // A 200 answer that is not JSON gives PARSE_ERROR but keeps the raw response.
        answerBody = "<html>busy</html>";
        answer = new Answer<>();
        RestService_.getInstance_(RuntimeEnvironment.getApplication()).getCities(answer, "tok");
        answer.await();
        assertEquals(RestService.RestFailure.PARSE_ERROR, answer.failure);
        assertNotNull(answer.response);
    }

    @Test
    public void systemPropertyMovesTheBaseUrl() {
        // The URL fields are static; obtaining an instance with the property cleared sets them to
        // their defaults.
        System.clearProperty(RestService.BACKEND_URL_PROPERTY);
        RestService_.getInstance_(RuntimeEnvironment.getApplication());
        assertEquals("http://webservice.fleetapp.example/inspire/getdata?", RestService.GETDATA_URL);
        assertEquals("https://maps.googleapis.com/maps/api/place/", RestService.PLACES_URL);

        System.setProperty(RestService.BACKEND_URL_PROPERTY, "http://127.0.0.1:8099/inspire");
        RestService_.getInstance_(RuntimeEnvironment.getApplication());
        assertEquals("http://127.0.0.1:8099/inspire/", RestService.BASE_URL);
        assertEquals("http://127.0.0.1:8099/inspire/getdata?", RestService.GETDATA_URL);
        assertEquals("http://127.0.0.1:8099/inspire/change?", RestService.CHANGE_URL);
        assertEquals("http://127.0.0.1:8099/maps/api/place/", RestService.PLACES_URL);
    }

    @Test
    public void jsonPostGoesToItsActionWithTheTokenAndAllParametersInTheBody() throws JSONException {
        HashMap<String, String> params = new HashMap<>();
        params.put("note", "late");
        // Only the action goes into the URL; the token, the vararg pair and the map entry all go
        // into the JSON body.
        assertNotNull(HttpRequest.postJSON(base + "change?", "addNote", "tok", params, "rit_id", "42"));
        String[] request = lastRequest.get();
        assertEquals("POST", request[0]);
        assertEquals("/inspire/change?action=addNote", request[1]);
        JSONObject body = new JSONObject(request[2]);
        assertEquals("tok", body.getString("token"));
        assertEquals("42", body.getString("rit_id"));
        assertEquals("late", body.getString("note"));
    }

    @Test
    public void otherCarAtTheServerWithoutACarListIsNoValidCar() {
        // Clears the cached singleton, so the LoginManager is built anew with this test's server
        // URL.
        ReflectionHelpers.setStaticField(LoginManager_.class, "instance_", null);
        LoginManager login = LoginManager_.getInstance_(RuntimeEnvironment.getApplication());
        Car car = new Car();
        car.licensePlate = "12-TX-34";
        login.setCurrentCar(car);
        // The server reports a different plate; with a null car list the current car is not valid.
        answerBody = "{\"result\":true,\"kenteken\":\"99-ZZ-99\"}";
        assertFalse(login.isCurrentCarValid(null));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** Records the callback; await() idles the paused main looper until it came, 10 s at most. */
    private static class Answer<T extends RestResult> implements RestService.RestResultListener<T> {
        /**
         * volatile because await's loop reads it.
         */
        volatile boolean called;
        boolean onMainThread;
        HttpResponse response;
        T result;
        RestService.RestFailure failure;

        @Override
        public void onRestSuccess(HttpResponse response, T result) {
            record(response, result, null);
        }

        @Override
        public void onRestFailure(HttpResponse response, T result, RestService.RestFailure failure) {
            record(response, result, failure);
        }

        private void record(HttpResponse response, T result, RestService.RestFailure failure) {
            // Recorded so the tests can assert that the callback ran on the main looper.
            this.onMainThread = Looper.myLooper() == Looper.getMainLooper();
            this.response = response;
            this.result = result;
            this.failure = failure;
            // Set last, so the other fields are already in place when await sees it.
            this.called = true;
        }

        void await() {
            long end = System.currentTimeMillis() + 10000;
            // Each round runs the queued main-looper tasks, where the callback is delivered, then
            // sleeps 10 ms so the HTTP thread can progress; it gives up after 10 s.
            while (!called && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // Fails with a message if no callback came in time.
            assertTrue("no callback within 10 s", called);
        }
    }
}
