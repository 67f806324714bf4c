/*
 * Tests start-up from TapdaqConfig.initialize onward, using RecordingCallbacks to see what the SDK
 * reports to the app. With the sample data it waits for availability callbacks from three queues,
 * then checks the server's request log and the stored app id. With only an empty portrait queue it
 * expects the "none available" callbacks. With a null app id or key it expects no callbacks and no
 * stored state.
 */
package com.tapdaq.sdk;

import static com.tapdaq.sdk.SdkTestSupport.await;
import static com.tapdaq.sdk.SdkTestSupport.count;
import static com.tapdaq.sdk.SdkTestSupport.dataFolder;
import static com.tapdaq.sdk.SdkTestSupport.idle;
import static com.tapdaq.sdk.SdkTestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import adserver.AdServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start-up, from TapdaqConfig.initialize to the adverts of each queue.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Gives each test an empty folder, removed afterwards, for a custom data folder.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SdkTestSupport.RecordingCallbacks callbacks = new SdkTestSupport.RecordingCallbacks();
    /**
     * Set only by tests that reach the network; missingIdsAreRefused leaves it null.
     */
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        // A new SDK instance before each test, so no state from an earlier test in the same JVM
        // carries over.
        SdkTestSupport.restartSdk();
    }

    @Test
    public void startLoadsTheAdvertsOfEachQueue() throws Exception {
        server = SdkTestSupport.startServer(SdkTestSupport.SAMPLE_DATA);

        // The server's launch answer lists a queue only for requested types that have a JSON file
        // in the data folder.
        new TapdaqConfig()
                .withCreativeTypesSupport(CreativeType.INTERSTITIAL_PORTRAIT, CreativeType.INTERSTITIAL_LANDSCAPE, CreativeType.SQUARE_LARGE)
                .withTestAdvertsEnabled(true)
                .initialize("app-1", "key-1", app, callbacks);

        // Each await polls separately, so these callbacks may arrive in any order.
        await("portrait", callbacks.heard("hasPortraitInterstitialAvailable"));
        await("landscape", callbacks.heard("hasLandscapeInterstitialAvailable"));
        await("native", callbacks.heard("hasAdsAvailable NATIVE SQUARE_LARGE"));
        // Both entries are present by now because of the awaits, and didInitialize must come
        // first.
        assertTrue(callbacks.events.indexOf("didInitialize") < callbacks.events.indexOf("hasPortraitInterstitialAvailable"));
        // The type-based callback fires as well as the portrait-specific one, recorded as
        // "hasAdsAvailable INTERSTITIAL_PORTRAIT".
        assertTrue(callbacks.events.contains("hasAdsAvailable INTERSTITIAL_PORTRAIT"));
        assertTrue(callbacks.events.contains("hasAdsAvailable SQUARE_LARGE"));

        // Logged lines read method, host, path and query, then the body for a POST. The trailing
        // "{" checks that the bootup body starts as a JSON object.
        assertTrue(received(server, "POST test-ads.adkit.example/v2/analytics/bootup {").call());
        assertTrue(received(server, "GET test-ads.adserver.example/v2/launch?").call());
        // Substring matching means the host and any other query parameters do not matter.
        assertTrue(received(server, "/v2/ads?queueId=INTERSTITIAL_PORTRAIT").call());
        assertTrue(received(server, "/v2/ads?queueId=SQUARE_LARGE").call());
        // The native advert is cached with its icon.
        await("icon", received(server, "/v2/images/icon-purple.png"));
        // The app id passed to initialize is stored under applicationId in this preferences file.
        assertEquals("app-1", app.getSharedPreferences("tapdaq_test", Context.MODE_PRIVATE).getString("applicationId", null));
    }

    @Test
    public void aQueueWithoutAdvertsTellsTheAppThatNoneAreAvailable() throws Exception {
        // Only INTERSTITIAL_PORTRAIT.json exists, and it holds an empty list. The other types have
        // no file, so launch leaves them out.
        server = SdkTestSupport.startServer(dataFolder(temp.getRoot(), "INTERSTITIAL_PORTRAIT", "{\"adverts\":[]}"));

        new TapdaqConfig().withTestAdvertsEnabled(true).initialize("app-1", "key-1", app, callbacks);

        await("no portrait", callbacks.heard("hasNoPortraitInterstitialAvailable"));
        assertTrue(callbacks.events.contains("hasNoAdsAvailable INTERSTITIAL_PORTRAIT"));
        assertFalse(callbacks.events.contains("hasPortraitInterstitialAvailable"));
    }

    @Test
    public void missingIdsAreRefused() throws Exception {
        // One start with a null app id, then one with a null key; each must be refused on its own.
        new TapdaqConfig().initialize(null, "key-1", app, callbacks);
        new TapdaqConfig().initialize("app-1", null, app, callbacks);
        // Gives any posted callback 500 ms to run before the empty check.
        idle(500);

        assertTrue(callbacks.events.isEmpty());
        // Null context and init parameters show that neither call stored any start state.
        assertNull(Tapdaq.tapdaq().getContext());
        assertNull(Tapdaq.tapdaq().getInitParams());
    }
}
