/*
 * Checks that a second start in the same process, which keeps the first start's preferences, still
 * knows how often an advert was shown and can show another. The first start shows one portrait
 * interstitial and notes its creative id. The second start swaps in a new SDK instance, reads that
 * advert's display count, shows another interstitial, and looks in the server's log for a request
 * body marked as not the first boot.
 */
package com.tapdaq.sdk;

import static com.tapdaq.sdk.SdkTestSupport.received;
import static com.tapdaq.sdk.SdkTestSupport.startForPortraitAd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A second start with the preferences of the first.
 */
@RunWith(RobolectricTestRunner.class)
public class RestartTest {
    @Test
    public void aSecondStartRestoresTheCountsAndStillLoadsAndShowsAdverts() throws Exception {
        // The activity is fully set up and has window focus before any interstitial dialog is
        // shown on it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        // The proxy settings this sets stay in place for both starts below.
        AdServer server = SdkTestSupport.startServer(SdkTestSupport.SAMPLE_DATA);
        startForPortraitAd(new TapdaqConfig(), activity, null);
        Tapdaq.tapdaq().showInterstitial(activity);
        // The latest dialog is the interstitial just shown, and its creative id names the advert
        // the first start displayed.
        String first = ((InterstitialDialog) ShadowDialog.getLatestDialog()).getCreative().getCreativeId();

        startForPortraitAd(new TapdaqConfig(), activity, null);
        // A count of 1 after the new instance replaced the old one shows the first display was
        // restored from the kept preferences.
        assertEquals(1, Tapdaq.tapdaq().getDisplayCount(first));
        Tapdaq.tapdaq().showInterstitial(activity);

        // One dialog from each start, so two in all.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The Callable is called once rather than awaited, so the matching request must already be
        // logged.
        assertTrue(received(server, "\"firstBootup\":false").call());
    }
}
