/*
 * Runs the SDK in test mode against an ad server and checks capping by counting shown dialogs. It
 * covers the config's cap across restarts and after its stored expiry moves into the past, an
 * advert's own cap kept per creative and subscription in preferences, and targeting ids blocked in
 * preferences. start waits until the server has seen n portrait queue requests, and that count
 * grows with each start within a test, so each restart passes the next number. The last test
 * drives DisplayTracker directly.
 */
package com.tapdaq.sdk;

import static com.tapdaq.sdk.SdkTestSupport.RED;
import static com.tapdaq.sdk.SdkTestSupport.await;
import static com.tapdaq.sdk.SdkTestSupport.count;
import static com.tapdaq.sdk.SdkTestSupport.dataFolder;
import static com.tapdaq.sdk.SdkTestSupport.idle;
import static com.tapdaq.sdk.SdkTestSupport.prepared;
import static com.tapdaq.sdk.SdkTestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import adserver.AdServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.concurrent.Callable;

/**
 * The config's frequency cap and its window, an advert's own cap across a restart, and
 * blocked targeting ids.
 */
@RunWith(RobolectricTestRunner.class)
public class FrequencyCapTest {
    /**
     * BLUE's one advert carries its own cap: frequencyCap 1 with frequencyCapDurationInDays 1.
     */
    private static final String BLUE = "{\"adverts\":[{\"appId\":\"app-blue\",\"targetingId\":\"target-blue\",\"storeId\":\"com.example.blue\",\"creativeId\":\"portrait-blue\","
            + "\"imageUrl\":\"http://test-ads.adserver.example/v2/images/portrait-blue.png\",\"subscriptionId\":\"sub-blue\",\"frequencyCap\":1,\"frequencyCapDurationInDays\":1}]}";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Activity activity;
    private SharedPreferences preferences;
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.restartSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        preferences = activity.getSharedPreferences("tapdaq_test", Context.MODE_PRIVATE);
    }

    /**
     * Starts the SDK, as the n-th start of the app, and gives its portrait queue time to fill.
     */
    private void start(TapdaqConfig config, final int n) throws Exception {
        config.withTestAdvertsEnabled(true).initialize("app-1", "key-1", activity.getApplication());
        await("the adverts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The server's count covers every start in this test, so the n-th start is done
                // once it reaches n.
                return count(server, "queueId=INTERSTITIAL_PORTRAIT") == n;
            }
        });
        idle(500);
    }

    private int shows() {
        Tapdaq.tapdaq().showInterstitial(activity);
        // Returns the total number of dialogs shown so far, so an unchanged result means this call
        // showed nothing.
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void configCapStopsAnAdvertUntilItsWindowPasses() throws Exception {
        server = SdkTestSupport.startServer(dataFolder(temp.getRoot(), "INTERSTITIAL_PORTRAIT", RED));

        start(new TapdaqConfig().withFrequencyCapping(1, 1), 1);
        await("a portrait ad", prepared(CreativeType.INTERSTITIAL_PORTRAIT));
        assertEquals(1, shows());
        // The second show is capped, so the total stays at 1.
        assertEquals(1, shows());

        SdkTestSupport.restartSdk();
        start(new TapdaqConfig().withFrequencyCapping(1, 1), 2);
        // The cap still holds after a restart, so it survives in the preferences.
        assertEquals(1, shows());

        // Moving frequencyCapExpiration one second into the past ends the stored window before the
        // next start.
        preferences.edit().putLong("frequencyCapExpiration", System.currentTimeMillis() - 1000).commit();
        SdkTestSupport.restartSdk();
        start(new TapdaqConfig().withFrequencyCapping(1, 1), 3);
        await("a portrait ad", prepared(CreativeType.INTERSTITIAL_PORTRAIT));
        // One more show gets through, and a new expiration in the future is stored.
        assertEquals(2, shows());
        assertTrue(preferences.getLong("frequencyCapExpiration", 0) > System.currentTimeMillis());

        // The window passes while the app runs: the capped advert goes back to the pending ads once.
        assertEquals(2, shows());
        final AdQueue queue = Tapdaq.tapdaq().getAdQueues().get(CreativeType.INTERSTITIAL_PORTRAIT);
        await("the capped advert", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The trailing comma stops a count such as "=01" or "=0x" from matching, so only
                // an empty pending list passes.
                return queue.toString().contains("total number of ads=0,");
            }
        });
        // The in-memory expiry is set to the epoch, so the window has passed while the app keeps
        // running.
        Tapdaq.tapdaq().getInitParams().setFrequencyCapExpiration(new Date(0));
        Tapdaq.tapdaq().startSession();
        // Each ScheduledFill runs on its own thread while the test idles the main looper in 20 ms
        // steps, so work posted there can run. After two fills the capped advert is back exactly
        // once.
        for (int i = 0; i < 2; i++) {
            Thread fill = new Thread(new ScheduledFill(queue));
            fill.start();
            while (fill.isAlive()) {
                idle(20);
            }
        }
        // The queue's toString is the failure message, so a wrong count shows the whole queue.
        assertTrue(queue.toString(), queue.toString().contains("total number of ads=1,"));
    }

    @Test
    public void advertsOwnCapCountsPerCreativeAndSubscriptionAcrossARestart() throws Exception {
        server = SdkTestSupport.startServer(dataFolder(temp.getRoot(), "INTERSTITIAL_PORTRAIT", BLUE));

        start(new TapdaqConfig(), 1);
        await("a portrait ad", prepared(CreativeType.INTERSTITIAL_PORTRAIT));
        assertEquals(1, shows());
        // The key joins a prefix with the creative id and the subscription id. After one show its
        // value begins "1;1;1;".
        assertTrue(preferences.getString("subscriptionFrequencyCapDataportrait-bluesub-blue", "").startsWith("1;1;1;"));
        assertEquals(1, shows());

        SdkTestSupport.restartSdk();
        start(new TapdaqConfig(), 2);
        // The advert's own cap also survives a restart.
        assertEquals(1, shows());
    }

    @Test
    public void blockedTargetingIdsSkipTheirAdverts() throws Exception {
        server = SdkTestSupport.startServer(SdkTestSupport.SAMPLE_DATA);
        // Blocking target-red leaves only the blue portrait advert to show.
        preferences.edit().putString("blockedTargetingIds", "target-red").commit();

        SdkTestSupport.startForPortraitAd(new TapdaqConfig(), activity, null);

        assertEquals(1, shows());
        assertEquals("portrait-blue", ((InterstitialDialog) ShadowDialog.getLatestDialog()).getCreative().getCreativeId());
        // The blocked advert's image is never even fetched.
        assertFalse(received(server, "portrait-red.png").call());
    }

    @Test
    public void displayTrackerStartsCountingAgainOnceItsWindowHasPassed() throws Exception {
        StandardAd ad = new StandardAd("app", "sub", "target", "store", null, false, 1, 0, null);
        ad.setCreative(new Creative("creative", "url"));
        DisplayTracker tracker = new DisplayTracker(1, 0);

        tracker.recordDisplay(ad);
        Thread.sleep(5);

        // Five milliseconds after one display, the tracker built with (1, 0) is below its cap
        // again and its count is back at 0.
        assertTrue(tracker.isBelowCap());
        assertEquals(0, tracker.getDisplayCount());
    }
}
