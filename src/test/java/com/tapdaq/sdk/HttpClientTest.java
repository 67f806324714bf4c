/*
 * Runs HttpClient against a local HttpServer. Its async calls report to a ResponseHandler or
 * ResponseImageHandler, and its sync calls return a JSONObject, a Bitmap or null. The server
 * echoes POST bodies and answers paths ending in /image with the sample PNG, /text with plain
 * text, /missing with 404 and anything else with a small JSON object. The first request to each
 * /flaky path gets 500. Sync calls block, so they run on a worker thread through sync while the
 * test thread idles.
 */
package com.tapdaq.sdk;

import static com.tapdaq.sdk.SdkTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tapdaq.sdk.network.HttpClient;
import com.tapdaq.sdk.network.HttpClientBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

/**
 * The public HTTP client, async and sync.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private final HttpClient client = HttpClient.getInstance(RuntimeEnvironment.getApplication());
    /**
     * Handlers add results in arrival order: JSON as its string, errors as their class name, and
     * images as their width and height or as the exception itself.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    /**
     * add returns false for a path that is already in the set, so only the first request to each
     * /flaky path fails.
     */
    private final Set<String> failed = ConcurrentHashMap.newKeySet();
    private String base;

    @Before
    public void setUp() throws IOException {
        final byte[] image = Files.readAllBytes(new File(SdkTestSupport.SAMPLE_DATA, "images/portrait-red.png").toPath());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // The method is checked before the path, so a POST to /image still gets its own
                // body echoed back.
                byte[] body = exchange.getRequestMethod().equals("POST") ? exchange.getRequestBody().readAllBytes()
                        : path.endsWith("/image") ? image
                        : path.equals("/text") ? "ok".getBytes(StandardCharsets.UTF_8)
                        : "{\"answer\":42}".getBytes(StandardCharsets.UTF_8);
                // A path under /flaky fails its first request.
                boolean fails = path.startsWith("/flaky") && failed.add(path);
                // /missing takes 404 before the flaky check. Bodies are sent with 404 and 500 too.
                exchange.sendResponseHeaders(path.equals("/missing") ? 404 : fails ? 500 : 200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private HttpClientBase.ResponseHandler handler() {
        return new HttpClientBase.ResponseHandler() {
            @Override
            public void onSuccess(JSONObject result) {
                results.add(result.toString());
            }

            @Override
            public void onError(Exception result) {
                results.add(result.getClass().getSimpleName());
            }
        };
    }

    /**
     * Starts call on a new thread and idles the main looper in 20 ms steps until it is done, so
     * any work the call waits for there can run. get rethrows the call's failure wrapped in
     * ExecutionException.
     */
    private <T> T sync(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            idle(20);
        }
        return task.get();
    }

    @Test
    public void asyncRequestsReportThroughTheirHandlers() throws Exception {
        client.executeGET(base + "/json", handler());
        // The server echoes the body, so the POST's reply is {"sent":true}.
        client.executePOST(base + "/post", Collections.singletonMap("Authorization", "Basic x"), new JSONObject().put("sent", true), handler());
        client.executeGET(base + "/missing", handler());
        client.executeImageGET(base + "/image", new HttpClientBase.ResponseImageHandler() {
            @Override
            public void onSuccess(Bitmap result) {
                results.add(result.getWidth() + "x" + result.getHeight());
            }

            @Override
            public void onError(Exception result) {
                results.add(result);
            }
        });

        // The four answers can come in any order, so the checks below use contains.
        SdkTestSupport.await("four answers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() == 4;
            }
        });
        assertTrue(results.contains("{\"answer\":42}"));
        assertTrue(results.contains("{\"sent\":true}"));
        // The 404 arrives at onError as a ServerError.
        assertTrue(results.contains("ServerError"));
        // The sample PNG is 60 pixels wide and 100 high.
        assertTrue(results.contains("60x100"));
    }

    @Test
    public void syncRequestsBlockAndGiveNullOnceTheirRetriesFail() throws Exception {
        JSONObject got = sync(new Callable<JSONObject>() {
            @Override
            public JSONObject call() {
                return client.executeSyncGET(base + "/json", Collections.emptyMap());
            }
        });
        assertEquals(42, got.getInt("answer"));
        JSONObject posted = sync(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                return client.executeSyncPOST(base + "/post", Collections.emptyMap(), new JSONObject().put("sent", 1));
            }
        });
        assertEquals(1, posted.getInt("sent"));
        // A 2xx answer that is not JSON still counts as sent.
        JSONObject text = sync(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                return client.executeSyncPOST(base + "/text", Collections.emptyMap(), new JSONObject());
            }
        });
        // A 2xx text answer gives an empty JSONObject, not null.
        assertEquals(0, text.length());
        Bitmap image = sync(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return client.executeSyncImageGET(base + "/image");
            }
        });
        assertEquals(100, image.getHeight());
        JSONObject missing = sync(new Callable<JSONObject>() {
            @Override
            public JSONObject call() {
                return client.executeSyncGET(base + "/missing", Collections.emptyMap());
            }
        });
        // The 404 keeps failing through the retries, so the call returns null.
        assertNull(missing);
    }

    @Test
    public void syncRequestsRetryAfterAFailure() throws Exception {
        // Each /flaky path fails on its own first request, so a result here shows that the retry
        // got the 200.
        JSONObject got = sync(new Callable<JSONObject>() {
            @Override
            public JSONObject call() {
                return client.executeSyncGET(base + "/flaky/json", Collections.emptyMap());
            }
        });
        assertEquals(42, got.getInt("answer"));
        JSONObject posted = sync(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                return client.executeSyncPOST(base + "/flaky/post", Collections.emptyMap(), new JSONObject().put("sent", 1));
            }
        });
        assertEquals(1, posted.getInt("sent"));
        Bitmap image = sync(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return client.executeSyncImageGET(base + "/flaky/image");
            }
        });
        assertEquals(100, image.getHeight());
    }
}
