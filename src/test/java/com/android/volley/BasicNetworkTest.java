/*
 * Runs BasicNetwork over HurlStack against a LocalServer and checks three behaviours. Loading
 * progress goes to the delivery's postLoading, with a byte count that grows and ends at the body
 * length. HTTP error codes, a slow answer and a refused connection each surface as a particular
 * VolleyError subclass. A 304 answer to a request carrying a cached ETag yields the cache entry's
 * data. The delivery records only postLoading calls, and its other callbacks do nothing.
 */
package com.android.volley;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The project's Network reports progress through ResponseDelivery.postLoading, and turns
 * failures into Volley's errors.
 */
@RunWith(RobolectricTestRunner.class)
public class BasicNetworkTest {
    private final Network network = new BasicNetwork(new HurlStack());
    /**
     * Each entry is {total, nowLoaded} as passed to postLoading, in call order.
     */
    private final List<long[]> loading = new ArrayList<>();
    private final ResponseDelivery delivery = new ResponseDelivery() {
        @Override
        public void postResponse(Request<?> request, Response<?> response) {
        }

        @Override
        public void postResponse(Request<?> request, Response<?> response, Runnable runnable) {
        }

        @Override
        public void postError(Request<?> request, VolleyError error) {
        }

        @Override
        public void postLoading(Request<?> request, long total, long nowLoaded) {
            loading.add(new long[]{total, nowLoaded});
        }
    };

    private static Request<?> request(String url) {
        Request<?> request = new StringRequest(url, null, null);
        // DefaultRetryPolicy(300, 0, 1) gives a 300 ms timeout, no retries and a backoff
        // multiplier of 1, so each failure surfaces on the first attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(300, 0, 1));
        return request;
    }

    @Test
    public void performRequestReportsTheBytesReadSoFar() throws Exception {
        LocalServer server = new LocalServer();

        NetworkResponse response = network.performRequest(delivery, request(server.url("/body")));

        assertEquals(10000, response.data.length);
        assertTrue(loading.size() > 1);
        for (int i = 1; i < loading.size(); i++) {
            // nowLoaded must strictly grow from one report to the next, so no byte count is
            // reported twice.
            assertTrue(loading.get(i)[1] > loading.get(i - 1)[1]);
        }
        // The last report has total and loaded both at 10000, the body length LocalServer sends
        // for a plain path.
        assertArrayEquals(new long[]{10000, 10000}, loading.get(loading.size() - 1));
    }

    @Test
    public void failuresBecomeVolleyErrors() throws Exception {
        LocalServer server = new LocalServer();
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket at the end of the try leaves
        // nothing listening there, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }

        // 500 and 404 both map to ServerError and 403 to AuthFailureError, and each error still
        // carries the answer's status code.
        assertEquals(500, fails(server.url("/status/500"), ServerError.class).networkResponse.statusCode);
        assertEquals(404, fails(server.url("/status/404"), ServerError.class).networkResponse.statusCode);
        assertEquals(403, fails(server.url("/status/403"), AuthFailureError.class).networkResponse.statusCode);
        // /slow answers after 1000 ms, well past the 300 ms timeout.
        fails(server.url("/slow"), TimeoutError.class);
        fails("http://127.0.0.1:" + closedPort + "/", NoConnectionError.class);
    }

    private VolleyError fails(String url, Class<? extends VolleyError> expected) {
        try {
            network.performRequest(delivery, request(url));
        } catch (VolleyError e) {
            // The class is compared exactly, so a subclass of the expected error would fail the
            // test.
            assertEquals(expected, e.getClass());
            return e;
        }
        fail(url + " did not fail");
        // fail throws, so this return is never reached, but the method must still return on this
        // path.
        return null;
    }

    @Test
    public void notModifiedAnswersFromTheCacheEntry() throws Exception {
        LocalServer server = new LocalServer();
        Cache.Entry entry = new Cache.Entry();
        // LocalServer's /etag answers 304 only when If-None-Match is "v1", so this entry's etag
        // has to reach the request headers.
        entry.etag = "v1";
        entry.data = "cached".getBytes();
        entry.responseHeaders = new TreeMap<>();
        Request<?> request = request(server.url("/etag"));
        request.setCacheEntry(entry);

        NetworkResponse response = network.performRequest(delivery, request);

        assertTrue(response.notModified);
        // A 304 carries no body, so "cached" can only have come from entry.data.
        assertEquals("cached", new String(response.data));
    }
}
