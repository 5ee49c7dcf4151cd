/*
 * Runs a ride through the app's RestService against a BackendServer that each test starts on a
 * free port and stops afterwards. The server's URL reaches the app through a system property, set
 * before the RestService_ instance is fetched and cleared after the test. RestService calls answer
 * through a listener, so each call gets an Answer whose await() idles Robolectric's paused main
 * looper until the callback has come. The first test takes one ride from creation through the
 * offer, acceptance, pickup, price and completion, and the second checks that a request with an
 * unknown token fails and leaves the ride as it was.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult;
import tmc.taxiid.partner.data.jsonwrappers.PaymentRestResult;
import tmc.taxiid.partner.data.jsonwrappers.ReserveringenRestResult;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.services.RestService_;

/** A ride driven through the app's own RestService against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class BackendRideTest {

    /** Anna de Vries (driver 1, Taxi Centrum Amsterdam) in the seed. */
    private static final String TOKEN = "anna-7f3a9c";

    private BackendServer server;
    private RestService rest;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the server take any free port, so getBaseUrl() gives the address to hand to
        // the app.
        server = BackendServer.start(0);
        System.setProperty(RestService.BACKEND_URL_PROPERTY, server.getBaseUrl());
        rest = RestService_.getInstance_(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        // Clearing the property keeps this test's address out of any later test that starts
        // without setting its own.
        server.stop();
        System.clearProperty(RestService.BACKEND_URL_PROPERTY);
    }

    @Test
    public void offeredRideIsAcceptedDrivenAndCompleted() {
        // The ride is created with a raw HttpRequest rather than RestService, so it arrives as an
        // operator would send it; the second element of the returned pair is the body that
        // parseResponse reads.
        JsonNode created = RestService.parseResponse(HttpRequest.post("operatorCreateRit", null,
                "driver_id", "1", "dep_city", "Amsterdam", "dep_adress", "Damrak 1",
                "arr_city", "Amsterdam", "arr_adress", "Museumplein 4").second);
        long ritId = created.path("rit_id").asLong();
        assertEquals("matched", created.path("status").asText());

        // The first poll must show the ride as offered: status accepting, ride matched with the
        // same id, a positive time to accept, and a push message that carries the ride id.
        Answer<PartnerPollRestResult> poll = new Answer<>();
        rest.getPartnerPoll(poll, TOKEN, 0, "test");
        poll.await();
        assertEquals(PartnerPollRestResult.SystemStatusCode.accepting, poll.result.system_status.code);
        assertEquals(Rit.Status.matched, poll.result.system_status.ritstatus);
        assertEquals(ritId, poll.result.system_status.rit_id);
        assertTrue(poll.result.settings.timetoaccept > 0);
        assertEquals(ritId, poll.result.pushmessage.get(0).message.rit_id);

        succeeds(a -> rest.acceptRit(a, TOKEN, ritId));
        poll = new Answer<>();
        rest.getPartnerPoll(poll, TOKEN, 0, "test");
        poll.await();
        // Once accepted, the ride is reported in rit_actief instead of ritstatus.
        assertEquals(Rit.Status.accepted, poll.result.system_status.rit_actief);

        succeeds(a -> rest.arrivedAtLocation(a, TOKEN, ritId));
        succeeds(a -> rest.clientInCar(a, TOKEN, ritId));

        Answer<PaymentRestResult> info = new Answer<>();
        rest.getCompletionInfo(info, TOKEN, ritId);
        info.await();
        assertNull(info.failure);
        PaymentRestResult.RitWrapper payment = info.result.getData();
        // Distance and amount come as text with a decimal comma, for example "2,1", which becomes
        // 2.1 once the comma is replaced.
        double km = Double.parseDouble(payment.distance.replace(',', '.'));
        double amount = Double.parseDouble(payment.amount.replace(',', '.'));
        // Damrak to Museumplein is about 2 km; the seed's tariff is 3.00 + 2.20 a km + 0.35 a minute
        assertEquals(2.1, km, 0.15);
        // For example 2.1 km and a rittime of 5 minutes give 3.00 + 4.62 + 1.75 = 9.37, and the
        // amount may differ from that by up to 0.15.
        assertEquals(3.0 + 2.2 * km + 0.35 * Integer.parseInt(payment.rittime), amount, 0.15);
        assertEquals(PaymentRestResult.ShowAmount.input, payment.show_amount);
        assertEquals("Damrak 1, Amsterdam", payment.getSimpleStartText());

        // The amount is sent as "12,5", and the completed list returns it with two decimals as
        // "12,50".
        succeeds(a -> rest.ritCompleted(a, TOKEN, ritId, "12,5"));

        Answer<ReserveringenRestResult> done = new Answer<>();
        rest.getReserveringen(done, TOKEN, "completed");
        done.await();
        Rit rit = done.result.getData().get(0);
        assertEquals(ritId, rit.rit_id);
        assertEquals(Rit.Status.completed, rit.status);
        assertEquals("12,50", rit.amount);
    }

    @Test
    public void unknownTokenIsRefusedAndChangesNothing() {
        // This ride has no destination; only its id is needed.
        long ritId = RestService.parseResponse(HttpRequest.post("operatorCreateRit", null,
                "driver_id", "1", "dep_city", "Amsterdam", "dep_adress", "Rokin 10").second).path("rit_id").asLong();

        Answer<RestResult> answer = new Answer<>();
        rest.acceptRit(answer, "no-such-token", ritId);
        answer.await();
        // A refused token comes back through onRestFailure as SERVER_ERROR, and the parsed result
        // still carries the server's error code.
        assertEquals(RestService.RestFailure.SERVER_ERROR, answer.failure);
        assertEquals("invalidtoken", answer.result.error);

        Answer<PartnerPollRestResult> poll = new Answer<>();
        rest.getPartnerPoll(poll, TOKEN, 0, "test");
        poll.await();
        // The valid token's poll still shows the ride as matched, so the refused accept did not
        // change it.
        assertEquals(Rit.Status.matched, poll.result.system_status.ritstatus);
    }

    private interface Call {
        void send(Answer<RestResult> answer);
    }

    private static void succeeds(Call call) {
        Answer<RestResult> answer = new Answer<>();
        call.send(answer);
        answer.await();
        // When the call fails, the assertion message is the server's error_msg, or "no answer"
        // when no result was parsed.
        assertNull(answer.result == null ? "no answer" : answer.result.error_msg, answer.failure);
    }

    /** Records the callback; await() idles the paused main looper until it came, 10 s at most. */
    private static class Answer<T extends RestResult> implements RestService.RestResultListener<T> {
        /**
         * Read by the wait loop in await(); volatile makes a write from any thread visible to it.
         */
        volatile boolean called;
        T result;
        RestService.RestFailure failure;

        @Override
        public void onRestSuccess(HttpResponse response, T result) {
            this.result = result;
            called = true;
        }

        @Override
        public void onRestFailure(HttpResponse response, T result, RestService.RestFailure failure) {
            this.result = result;
            this.failure = failure;
            called = true;
        }

        /**
         * The deadline is wall-clock time; each round runs the main looper's pending tasks, then
         * sleeps 10 ms so the request's background work can finish.
         */
        void await() {
            long end = System.currentTimeMillis() + 10000;
            while (!called && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // Fails the test when the deadline passed without a callback.
            assertTrue("no callback within 10 s", called);
        }
    }
}
