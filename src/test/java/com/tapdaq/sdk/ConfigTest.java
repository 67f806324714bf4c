/*
 * Initializes the SDK from a TapdaqConfig against the sample ad server. It then reads the server's
 * logged requests and the preferences to see what the config made it do: which creative types and
 * placement tags it asked for, how many adverts it cached, which hosts it used in test mode and
 * which preferences file got the application id. A second test checks that initialize lowers the
 * cache bound to fit the creative types.
 */
package com.tapdaq.sdk;

import static com.tapdaq.sdk.SdkTestSupport.await;
import static com.tapdaq.sdk.SdkTestSupport.count;
import static com.tapdaq.sdk.SdkTestSupport.prepared;
import static com.tapdaq.sdk.SdkTestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Creative types, placements, the cache bound and test mode.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theConfigDecidesWhatIsAskedForCachedAndWhereItIsKept() throws Exception {
        SdkTestSupport.restartSdk();
        AdServer server = SdkTestSupport.startServer(SdkTestSupport.SAMPLE_DATA);
        TapdaqConfig config = new TapdaqConfig()
                .withPlacementTagSupport(
                        TapdaqPlacement.createPlacement(Arrays.asList(CreativeType.INTERSTITIAL_PORTRAIT), "menu"),
                        TapdaqPlacement.createPlacement(Arrays.asList(CreativeType.INTERSTITIAL_PORTRAIT, CreativeType.SQUARE_LARGE), "level"))
                .withMaxNumberOfCachedAdverts(1)
                .withTestAdvertsEnabled(true);
        // A placement with a new tag is accepted.
        assertTrue(config.registerPlacement(TapdaqPlacement.createPlacement(Arrays.asList(CreativeType.INTERSTITIAL_PORTRAIT), "shop")));
        // "MENU" is refused as a repeat of "menu", so tags match regardless of case, and its
        // INTERSTITIAL_LANDSCAPE type is never asked for.
        assertFalse(config.registerPlacement(TapdaqPlacement.createPlacement(Arrays.asList(CreativeType.INTERSTITIAL_LANDSCAPE), "MENU")));

        config.initialize("app-1", "key-1", app);

        await("a portrait ad", prepared(CreativeType.INTERSTITIAL_PORTRAIT));
        await("a native ad", prepared(CreativeType.SQUARE_LARGE));
        // A type's tags are listed in order: the placements given to withPlacementTagSupport, then
        // "default", then the later-registered "shop".
        assertTrue(received(server, "INTERSTITIAL_PORTRAIT:menu;level;default;shop").call());
        // SQUARE_LARGE appears only in "level", so it gets just level and default.
        assertTrue(received(server, "SQUARE_LARGE:level;default").call());
        assertFalse(received(server, "INTERSTITIAL_LANDSCAPE").call());
        // Two portrait adverts, one cached.
        assertEquals(1, Tapdaq.tapdaq().getAdQueues().get(CreativeType.INTERSTITIAL_PORTRAIT).preparedAds.size());
        // Only one portrait image is fetched, which matches the single cached advert.
        assertEquals(1, count(server, "/v2/images/portrait-"));
        // Test mode: the test hosts and the test preferences.
        assertTrue(received(server, "GET test-ads.adserver.example/v2/launch").call());
        assertTrue(received(server, "POST test-ads.adkit.example/v2/analytics/bootup").call());
        assertEquals("app-1", app.getSharedPreferences("tapdaq_test", Context.MODE_PRIVATE).getString("applicationId", null));
        // The plain "tapdaq" preferences get no applicationId in test mode.
        assertNull(app.getSharedPreferences("tapdaq", Context.MODE_PRIVATE).getString("applicationId", null));
    }

    @Test
    public void initializeLowersTheCacheBoundToFitTheCreativeTypes() {
        TapdaqConfig config = new TapdaqConfig()
                .withCreativeTypesSupport(CreativeType.INTERSTITIAL_PORTRAIT, CreativeType.INTERSTITIAL_LANDSCAPE, CreativeType.SQUARE_SMALL)
                .withMaxNumberOfCachedAdverts(10);

        config.initialize(null, null, app);

        // With these three creative types, initialize lowers the requested bound of 10 to 7.
        assertEquals(Integer.valueOf(7), config.getMaxNumberOfCachedAdverts());
    }
}
