/*
 * Shows an interstitial while later requests are routed to a server that answers 500, and checks
 * that the impression is kept in the test preferences. It then starts against a fresh ad server
 * and checks that the next show sends both impressions and empties the stored string. sent counts
 * "Analytics sent." lines under the TAPDAQ tag, which is why the log is cleared between the two
 * phases.
 */
package com.tapdaq.sdk;

import static com.tapdaq.sdk.SdkTestSupport.RED;
import static com.tapdaq.sdk.SdkTestSupport.await;
import static com.tapdaq.sdk.SdkTestSupport.count;
import static com.tapdaq.sdk.SdkTestSupport.dataFolder;
import static com.tapdaq.sdk.SdkTestSupport.startForPortraitAd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import adserver.AdServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

/**
 * An impression that could not be sent stays in preferences and goes out with the next
 * event, after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Callable<Boolean> sent = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            int sends = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAPDAQ")) {
                sends += item.msg.equals("Analytics sent.") ? 1 : 0;
            }
            // True only at exactly one such line, so a second one in the same phase keeps await
            // from succeeding.
            return sends == 1;
        }
    };

    @Test
    public void anImpressionThatFailedIsSentWithTheNextOneAfterARestart() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        SharedPreferences preferences = activity.getSharedPreferences("tapdaq_test", Context.MODE_PRIVATE);
        File data = dataFolder(temp.getRoot(), "INTERSTITIAL_PORTRAIT", RED);
        AdServer server = SdkTestSupport.startServer(data);
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Every request gets status 500 with no body.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        failing.start();
        // The adverts load, then the analytics server fails.
        startForPortraitAd(new TapdaqConfig(), activity, null);
        SdkTestSupport.proxyTo(failing.getAddress().getPort());
        Tapdaq.tapdaq().showInterstitial(activity);

        // The test waits for one "Analytics sent." line even though this send got a 500.
        await("the failed send", sent);
        // The stored data holds the creative id and the queue name, separated by semicolons.
        assertTrue(preferences.getString("unsentImpressionData", "").contains(";portrait-red;INTERSTITIAL_PORTRAIT"));

        // After this, sent sees only lines from the second phase.
        ShadowLog.clear();
        // The count below is taken on this new server, so it sees only second-phase requests.
        server = SdkTestSupport.startServer(data);
        startForPortraitAd(new TapdaqConfig(), activity, null);
        Tapdaq.tapdaq().showInterstitial(activity);

        await("the send", sent);
        // Two impression posts reach the server: the stored one and the new one.
        assertEquals(2, count(server, "/v2/analytics/impression {"));
        // The key stays with an empty value after sending. Since the default passed is null, an
        // absent key would also fail this check.
        assertEquals("", preferences.getString("unsentImpressionData", null));
    }
}
