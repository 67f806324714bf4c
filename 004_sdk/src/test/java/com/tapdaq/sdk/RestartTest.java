package com.tapdaq.sdk;

import static com.tapdaq.sdk.SdkTestSupport.await;
import static com.tapdaq.sdk.SdkTestSupport.prepared;
import static com.tapdaq.sdk.SdkTestSupport.received;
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
 * Job 8: a second start with the preferences of the first.
 */
@RunWith(RobolectricTestRunner.class)
public class RestartTest {
    private void start(Activity activity) throws Exception {
        SdkTestSupport.restartSdk();
        new TapdaqConfig().withTestAdvertsEnabled(true).initialize("app-1", "key-1", activity.getApplication());
        await("a portrait ad", prepared(CreativeType.INTERSTITIAL_PORTRAIT));
    }

    @Test
    public void aSecondStartRestoresTheCountsAndStillLoadsAndShowsAdverts() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        AdServer server = SdkTestSupport.startServer(SdkTestSupport.SAMPLE_DATA);
        start(activity);
        Tapdaq.tapdaq().showInterstitial(activity);
        String first = ((InterstitialDialog) ShadowDialog.getLatestDialog()).getCreative().getCreativeId();

        start(activity);
        assertEquals(1, Tapdaq.tapdaq().getDisplayCount(first));
        Tapdaq.tapdaq().showInterstitial(activity);

        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(received(server, "\"firstBootup\":false").call());
    }
}
