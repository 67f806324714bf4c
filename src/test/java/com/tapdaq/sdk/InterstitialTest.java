/*
 * Starts the SDK against an ad server with a portrait ad ready, then shows interstitials on a
 * focused activity. It inspects the InterstitialDialog, the callbacks recorded in order, the
 * display counts, the started activities and the analytics posts the server received. The cases
 * are an unfocused activity, a switch to landscape, a click on the image with and without an app
 * for the custom URL, the close button, and a show with nothing ready.
 */
package com.tapdaq.sdk;

import static com.tapdaq.sdk.SdkTestSupport.await;
import static com.tapdaq.sdk.SdkTestSupport.dataFolder;
import static com.tapdaq.sdk.SdkTestSupport.RED;
import static com.tapdaq.sdk.SdkTestSupport.prepared;
import static com.tapdaq.sdk.SdkTestSupport.received;
import static com.tapdaq.sdk.SdkTestSupport.startForPortraitAd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import adserver.AdServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The show call, a click on the ad and the close button.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * events holds the callback names in the order the callbacks fired.
     */
    private final SdkTestSupport.RecordingCallbacks callbacks = new SdkTestSupport.RecordingCallbacks();
    private Activity activity;
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.restartSdk();
        // The window has focus, so showInterstitial can show on this activity.
        activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
    }

    private InterstitialDialog shown() {
        // The cast fails if the latest dialog is of some other kind.
        InterstitialDialog dialog = (InterstitialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * The ad image is the first view of the dialog's frame, the close button the second.
     */
    private static View view(InterstitialDialog dialog, int index) {
        // android.R.id.content is the window's content frame, and its first child holds the image
        // and the close button.
        ViewGroup content = dialog.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    @Test
    public void showsACachedAdOfTheCurrentOrientation() throws Exception {
        server = SdkTestSupport.startServer(SdkTestSupport.SAMPLE_DATA);
        startForPortraitAd(new TapdaqConfig(), activity, callbacks);

        // Without window focus nothing is shown, so no display is counted or reported.
        Tapdaq.tapdaq().showInterstitial(Robolectric.buildActivity(Activity.class).setup().get());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(callbacks.events.contains("didDisplayInterstitial"));
        // The sum over both sample portrait creatives is 0, so neither display was counted.
        assertEquals(0, Tapdaq.tapdaq().getDisplayCount("portrait-red") + Tapdaq.tapdaq().getDisplayCount("portrait-blue"));

        Tapdaq.tapdaq().showInterstitial(activity);

        InterstitialDialog dialog = shown();
        String creativeId = dialog.getCreative().getCreativeId();
        assertTrue(creativeId.startsWith("portrait-"));
        assertTrue(callbacks.events.contains("didDisplayInterstitial"));
        assertEquals(1, Tapdaq.tapdaq().getDisplayCount(creativeId));
        // Waits for the impression post, then checks that its body names the creative that was
        // shown.
        await("impression", received(server, "POST test-ads.adkit.example/v2/analytics/impression {"));
        assertTrue(received(server, "\"creativeId\":\"" + creativeId + "\"").call());

        // "+land" switches the configuration to landscape, so the next show has to draw from the
        // landscape queue.
        RuntimeEnvironment.setQualifiers("+land");
        await("a landscape ad", prepared(CreativeType.INTERSTITIAL_LANDSCAPE));
        Tapdaq.tapdaq().showInterstitial(activity);
        // landscape-green is the landscape creative the sample data serves.
        assertEquals("landscape-green", shown().getCreative().getCreativeId());
    }

    @Test
    public void clickOpensTheStoreOrTheCustomUrlAndPostsTheClick() throws Exception {
        server = SdkTestSupport.startServer(dataFolder(temp.getRoot(), "INTERSTITIAL_PORTRAIT", RED));
        startForPortraitAd(new TapdaqConfig(), activity, callbacks);

        Tapdaq.tapdaq().showInterstitial(activity);
        InterstitialDialog dialog = shown();
        // Clicking the image closes the dialog and then opens a target.
        view(dialog, 0).performClick();

        assertFalse(dialog.isShowing());
        int close = callbacks.events.indexOf("didCloseInterstitial");
        // The close callback must fire before the click callback. If the click callback is
        // missing, indexOf gives -1 and the check fails.
        assertTrue(close >= 0 && close < callbacks.events.indexOf("didClickInterstitial"));
        // No app can open the custom URL, so the store page opens.
        assertEquals(Uri.parse("market://details?id=com.example.red"), shadowOf(activity).getNextStartedActivity().getData());
        await("click", received(server, "POST test-ads.adkit.example/v2/analytics/click {"));
        // The click post carries a clickId field.
        assertTrue(received(server, "\"clickId\":").call());

        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://red.example/offer"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "Browser";
        // Registering an activity that resolves the custom URL means the next click opens that URL
        // instead of the store.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browser, info);
        Tapdaq.tapdaq().showInterstitial(activity);
        view(shown(), 0).performClick();
        assertEquals(Uri.parse("http://red.example/offer"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void closeButtonClosesTheAd() throws Exception {
        server = SdkTestSupport.startServer(dataFolder(temp.getRoot(), "INTERSTITIAL_PORTRAIT", RED));
        startForPortraitAd(new TapdaqConfig(), activity, callbacks);

        Tapdaq.tapdaq().showInterstitial(activity);
        InterstitialDialog dialog = shown();
        view(dialog, 1).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(callbacks.events.contains("didCloseInterstitial"));
        assertFalse(callbacks.events.contains("didClickInterstitial"));
        // The close button starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void nothingIsShownWhenNoAdIsReady() {
        // No SDK was started after restartSdk, so no ad can be ready.
        Tapdaq.tapdaq().showInterstitial(activity);

        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(callbacks.events.contains("didDisplayInterstitial"));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAPDAQ")) {
            // |= keeps logged true once any line has matched.
            logged |= item.msg.equals("No INTERSTITIAL_PORTRAIT ad is ready to show.");
        }
        assertTrue(logged);
    }
}
