/*
 * Starts the SDK in test mode with this activity as its listener, sends one string request through
 * QQHttpRequestLoader's custom queue, and prints the answer or the error. Every SDK callback is
 * printed with an "[example]" prefix. The portrait-interstitial notice is the only callback that
 * does more: it posts to the UI thread and shows an interstitial the first time it fires. The
 * shown flag makes later notices only print.
 */
package com.tapdaq.example;

import android.app.Activity;
import android.os.Bundle;

import com.android.volley.QQHttpRequestLoader;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tapdaq.sdk.AdFormat;
import com.tapdaq.sdk.CreativeType;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqCallbacks;
import com.tapdaq.sdk.TapdaqConfig;

/**
 * An app's part: it starts the SDK in test mode, prints what the SDK tells it, shows an
 * interstitial once one is available, and sends one request through QQHttpRequestLoader.
 */
public class ExampleActivity extends Activity implements TapdaqCallbacks {
    /**
     * Set inside the posted runnable the first time a portrait interstitial is shown, and read
     * only there, so a second availability notice shows no second ad.
     */
    private boolean shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, since Android expects the theme to be in place before the
        // activity's window is built.
        setTheme(android.R.style.Theme_DeviceDefault_NoActionBar);
        super.onCreate(savedInstanceState);

        // Test adverts are switched on before initialize. The application context is passed rather
        // than the activity, and the activity itself receives the callbacks.
        new TapdaqConfig().withTestAdvertsEnabled(true).initialize("example-app", "example-key", getApplicationContext(), this);

        // The request goes to the loader's custom queue. Its two listeners only print, so nothing
        // else in the activity waits on the answer.
        QQHttpRequestLoader.getInstance(this).addRequest2CustomQueue(new StringRequest(
                "http://test-ads.adserver.example/v2/launch?creativeTypesWithTags=INTERSTITIAL_PORTRAIT",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        print("QQHttpRequestLoader answer: " + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        print("QQHttpRequestLoader error: " + error);
                    }
                }));
    }

    /**
     * ExampleLauncher also calls this, so lines from both share the "[example]" prefix in standard
     * output.
     */
    static void print(String line) {
        System.out.println("[example] " + line);
    }

    @Override
    public void hasPortraitInterstitialAvailable() {
        print("hasPortraitInterstitialAvailable");
        // Showing is posted to the UI thread whichever thread made this callback. As a result, the
        // flag is only ever touched on that one thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!shown) {
                    shown = true;
                    // showInterstitial picks its queue by the current orientation. In landscape it
                    // can find no ad even after this portrait notice, and then it only logs.
                    Tapdaq.tapdaq().showInterstitial(ExampleActivity.this);
                }
            }
        });
    }

    /**
     * The remaining callbacks only print their name and arguments.
     */
    @Override public void didInitialize() { print("didInitialize"); }
    @Override public void hasAdsAvailable(CreativeType creativeType) { print("hasAdsAvailable " + creativeType); }
    @Override public void hasNoAdsAvailable(CreativeType creativeType) { print("hasNoAdsAvailable " + creativeType); }
    @Override public void hasAdsAvailable(AdFormat format, String variant) { print("hasAdsAvailable " + format + " " + variant); }
    @Override public void hasNoAdsAvailable(AdFormat format, String variant) { print("hasNoAdsAvailable " + format + " " + variant); }
    @Override public void hasNoPortraitInterstitialAvailable() { print("hasNoPortraitInterstitialAvailable"); }
    @Override public void hasLandscapeInterstitialAvailable() { print("hasLandscapeInterstitialAvailable"); }
    @Override public void hasNoLandscapeInterstitialAvailable() { print("hasNoLandscapeInterstitialAvailable"); }
    @Override public void didDisplayInterstitial() { print("didDisplayInterstitial"); }
    @Override public void didClickInterstitial() { print("didClickInterstitial"); }
    @Override public void didCloseInterstitial() { print("didCloseInterstitial"); }
}
