/*
 * Drives ApiClient and ResponseLinkHandler against a JDK HttpServer on a loopback port. Requests
 * go out through invokeAPI, 202 replies carry a status_url that is polled, and every result lands
 * in the responses queue that next() reads. Static MeshConfig values are set before each test:
 * REST channel, no first delay, polling interval 10, and at most three enquiries. The channel is
 * put back afterwards because one test switches to the gateway. The tests cover a PATCH sent as
 * POST and polled to completion, polling that gives up with 504, a gateway call refused with 401,
 * and a 404 without a body.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.mesh.MeshConfig;
import app.model.DataSendRequest;
import app.model.ResponseLink;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiClientTest {

    private HttpServer server;
    private String base;
    /**
     * Filled by the callbacks, which may run on other threads; the blocking queue lets next() wait
     * for them.
     */
    private final BlockingQueue<ApiClient.ApiResponse> responses = new LinkedBlockingQueue<>();
    /**
     * Counts hits on status/1 and status/2, so a test can check how many polls were made.
     */
    private final AtomicInteger polls = new AtomicInteger();
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile String seen;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and base is built from the port it chose.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        server.createContext("/mesh/data", ex -> {
            // Records the method, raw query and body so a test can check what the client actually
            // sent.
            seen = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply(ex, 202, "{\"status_url\":\"" + base + "/mesh/status/1\"}");
        });
        // The first poll gives Pending because 1 < 2. The second gives Completed because 2 is not
        // below 2. So exactly two polls end this link.
        server.createContext("/mesh/status/1", ex -> reply(ex, 200, polls.incrementAndGet() < 2
                ? "{\"status\":\"Pending\",\"state\":\"running\"}"
                : "{\"status\":\"Completed\",\"result\":{\"DataOctets\":[1,2,3]}}"));
        // Always Pending, so only the enquiry limit ends the polling.
        server.createContext("/mesh/status/2", ex -> {
            polls.incrementAndGet();
            reply(ex, 200, "{\"status\":\"Pending\"}");
        });
        // An empty object, with neither status nor state.
        server.createContext("/mesh/status/3", ex -> reply(ex, 200, "{}"));
        server.createContext("/mesh/missing", ex -> {
            ex.getResponseHeaders().add("Content-Type", "application/json");
            // A length of -1 sends the headers with no body at all.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        MeshConfig.setChannel(MeshConfig.ChannelType.CHANNEL_REST);
        MeshConfig.setFirstPollDelay(0);
        MeshConfig.setLinkPollingInterval(10);
        MeshConfig.setResponseLinkMaxEnquiry(3);
    }

    @After
    public void stopServer() {
        server.stop(0);
        // The channel is static state; it is reset so a gateway setting can't leak into the next
        // test.
        MeshConfig.setChannel(MeshConfig.ChannelType.CHANNEL_REST);
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        // The exact byte length is declared, so the client gets a fixed-length body rather than a
        // chunked one.
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private ApiClient.ApiResponse next() throws InterruptedException {
        // Waits up to 20 seconds; a null means no callback came, and the test fails with "no
        // response".
        ApiClient.ApiResponse response = responses.poll(20, TimeUnit.SECONDS);
        assertTrue("no response", response != null);
        return response;
    }

    @Test
    public void patchIsPostedAndItsStatusLinkPolledUntilCompleted() throws Exception {
        DataSendRequest request = new DataSendRequest();
        request.setDataOctets(Arrays.asList(1, 2, 3));
        Map<String, String> query = new HashMap<>();
        query.put("deviceId", "7");
        ApiClient.getInstance().invokeAPI(base + "/mesh", "/data", "PATCH", query, request,
                new HashMap<>(), "application/json", responses::add);

        ApiClient.ApiResponse accepted = next();
        assertEquals(202, (int) accepted.status);
        // The PATCH arrives as a POST with the verb in _method, and the query and JSON body are
        // intact.
        assertTrue(seen, seen.startsWith("POST "));
        assertTrue(seen, seen.contains("_method=PATCH") && seen.contains("deviceId=7"));
        assertTrue(seen, seen.endsWith("{\"DataOctets\":[1,2,3]}"));

        ResponseLink link = (ResponseLink) ApiClient.deserialize(accepted.body, "", ResponseLink.class);
        // Polls the link under seqNo 41; the final response must carry the same seqNo back.
        ResponseLinkHandler.getInstance().enqueue(ApiClient.getInstance(), "GET", "application/json",
                null, false, link, 41, responses::add);
        ApiClient.ApiResponse done = next();
        assertEquals(200, (int) done.status);
        assertEquals(41, (int) done.seqNo);
        assertTrue(done.body, done.body.contains("Completed"));
        // Two polls were made: one Pending, one Completed.
        assertEquals(2, polls.get());
    }

    @Test
    public void pollThatStaysPendingEndsIn504AndGatewayWithoutSessionIn401() throws Exception {
        ResponseLink link = (ResponseLink) ApiClient.deserialize(
                "{\"status_url\":\"" + base + "/mesh/status/2\"}", "", ResponseLink.class);
        ResponseLinkHandler.getInstance().enqueue(ApiClient.getInstance(), "GET", "application/json",
                null, false, link, 42, responses::add);
        ApiClient.ApiResponse gaveUp = next();
        assertEquals(504, (int) gaveUp.status);
        assertNull(gaveUp.body);
        // Three enquiries, the configured maximum, then a 504 with no body.
        assertEquals(3, polls.get());
        // A reply with neither status nor state stays pending too.
        ResponseLinkHandler.getInstance().enqueue(ApiClient.getInstance(), "GET", "application/json", null, false,
                (ResponseLink) ApiClient.deserialize("{\"status_url\":\"" + base + "/mesh/status/3\"}", "", ResponseLink.class),
                43, responses::add);
        assertEquals(504, (int) next().status);

        MeshConfig.setChannel(MeshConfig.ChannelType.CHANNEL_GATEWAY);
        // The result is a 401 with a JSON error body, not the 202 the data handler would send.
        ApiClient.getInstance().invokeAPI(base + "/mesh", "/data", "GET", new HashMap<>(), null,
                new HashMap<>(), "application/json", responses::add);
        ApiClient.ApiResponse refused = next();
        assertEquals(401, (int) refused.status);
        JsonNode error = new ObjectMapper().readTree(refused.errorBody);
        assertEquals(401, error.path("status_code").intValue());
        assertEquals("Not authenticated", error.path("errors").path(0).path("message").textValue());
    }

    @Test
    public void errorWithoutBodyKeepsItsStatus() throws Exception {
        ApiClient.getInstance().invokeAPI(base + "/mesh", "/missing", "GET", new HashMap<>(), null,
                new HashMap<>(), "application/json", responses::add);
        // The 404 status still reaches the callback although the reply had no body.
        assertEquals(404, (int) next().status);
    }
}
