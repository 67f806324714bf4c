/*
 * Keeps the SDK's process-wide state in one eagerly created singleton: context, config, session
 * parameters, listener, ad queues by creative type, an image cache by URL and display counts by
 * creative id. initialize checks its arguments, stores the application context and listener, and
 * runs SdkInitTask on a new thread. The package-private start-up methods then read that stored
 * state. showInterstitial takes the next ad from the queue for the current orientation. Display
 * counts are kept both in memory and through the helper, and both are cleared once the
 * frequency-cap window has passed.
 */
package com.tapdaq.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's entry point. An app starts it through {@link TapdaqConfig#initialize} and shows an
 * interstitial with {@link #showInterstitial(Context)}.
 */
public class Tapdaq
{
    /**
     * Created when the class loads, so tapdaq() never returns null and needs no locking.
     */
    private static Tapdaq instance = new Tapdaq();

    private final TapdaqHelper helper = new TapdaqHelper();
    private final AnalyticsEventStore analyticsEventStore = new AnalyticsEventStore();
    // Concurrent, since the start-up thread changes the queues while the app reads them.
    private final Map<CreativeType, AdQueue> adQueues = new ConcurrentHashMap<>();
    /**
     * Keyed by image URL and shared by every ad, so a bitmap outlives releaseAd.
     */
    private final Map<String, Bitmap> imageCache = new ConcurrentHashMap<>();

    private Context context;
    /**
     * A default config until setConfig replaces it.
     */
    private TapdaqConfig config = new TapdaqConfig();
    private InitParams initParams;
    /**
     * Never null: a no-op listener is used until initialize receives one, and a null argument
     * there sets the no-op listener again.
     */
    private TapdaqCallbacks listener = new NoCallbacks();
    private TrackingManager trackingManager;
    /**
     * Not final because restoreState swaps in the map the helper reads back. Read the field each
     * time instead of holding on to the map.
     */
    private Map<String, Integer> impressionCounters = new ConcurrentHashMap<>();

    private Tapdaq()
    {
    }

    public static Tapdaq tapdaq()
    {
        return instance;
    }

    public void initialize(String applicationId, String clientKey, Context context)
    {
        initialize(applicationId, clientKey, context, null);
    }

    /**
     * Refuses missing ids or context, then runs the start-up on a background thread.
     */
    public void initialize(String applicationId, String clientKey, Context context, TapdaqCallbacks callbacks)
    {
        // On invalid arguments nothing changes: the earlier context and listener stay, and no
        // start-up thread runs.
        if (!helper.areInitParamsValid(applicationId, clientKey, context))
        {
            return;
        }

        // The application context is stored, so the singleton keeps no reference to an activity
        // that passed itself.
        this.context = context.getApplicationContext();
        this.listener = callbacks != null ? callbacks : new NoCallbacks();
        // Start-up uses the context just stored. Calling initialize twice with valid arguments
        // starts two such threads.
        helper.startThread(new SdkInitTask(applicationId, clientKey, this.context), Thread.NORM_PRIORITY);
    }

    /**
     * Shows an interstitial of the current orientation, if one is ready.
     */
    public void showInterstitial(Context context)
    {
        // Orientation comes from the context passed here, not from the stored application context.
        CreativeType type = helper.isLandscape(context) ? CreativeType.INTERSTITIAL_LANDSCAPE : CreativeType.INTERSTITIAL_PORTRAIT;
        AdQueue queue = adQueues.get(type);
        // A queue that was never created is treated like one with no ad ready.
        AbstractAdvert ad = queue != null ? queue.dequeueAd() : null;

        if (ad == null)
        {
            Log.i("TAPDAQ", "No " + type + " ad is ready to show.");
            return;
        }

        // The cast needs every ad in the interstitial queues to be a StandardAd.
        helper.showAd(context, (StandardAd) ad);
    }

    //<editor-fold desc="Start-up">
    void restoreState()
    {
        // Both values are read through the stored context, so initialize must have run first.
        trackingManager = helper.getFrequencyCapRecord(context);
        impressionCounters = helper.getImpressionCounters(context);
    }

    void applyConfig()
    {
        helper.saveConfig(config, context);
        // initParams must already be set by setInitParams, or a null is saved.
        helper.saveInitParams(initParams, context);
    }

    /**
     * Once the frequency-cap window has passed, the display counts start again in a new window.
     */
    void startSession()
    {
        // Expiry equal to now counts as passed. The in-memory counts are cleared together with the
        // stored ones, so getDisplayCount returns 0 for every creative afterwards.
        if (!new Date().before(initParams.getFrequencyCapExpiration()))
        {
            helper.clearImpressionCounters(context);
            impressionCounters.clear();
            helper.updateFrequencyCapExpiration(context);
        }
    }

    void notifyInitialized()
    {
        listener.didInitialize();
    }

    void loadAdverts(Context context)
    {
        new AdQueueManager().start(context);
    }
    //</editor-fold>

    //<editor-fold desc="Adverts">
    int getDisplayCount(String creativeId)
    {
        Integer count = impressionCounters.get(creativeId);
        // A creative never displayed counts as 0.
        return count != null ? count : 0;
    }

    void cacheImage(String url, Bitmap bitmap)
    {
        imageCache.put(url, bitmap);
    }

    Bitmap getCachedBitmap(String url)
    {
        return imageCache.get(url);
    }

    void onAdsLoaded(List ads, CreativeType type)
    {
        Log.i("TAPDAQ", "Loaded " + ads.size() + " adverts for " + type);
    }

    /**
     * Drops the bitmaps the ad holds; the image cache keeps them for the next display.
     */
    void releaseAd(AbstractAdvert ad)
    {
        ad.getCreative().setImage(null);
        // Only native ads hold an icon to drop.
        if (ad instanceof NativeAd)
        {
            ((NativeAd) ad).setIcon(null);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Analytics">
    void onInterstitialCreated(InterstitialCreativeAd creative, Context context)
    {
        String creativeId = creative.getCreativeId();
        // The count is raised before the analytics thread starts. A creative's first display
        // stores 1, both in memory and through the helper.
        int count = getDisplayCount(creativeId) + 1;
        impressionCounters.put(creativeId, count);
        helper.setImpressionCounter(creativeId, count, context);
        // Each event gets its own thread, so sends are not ordered against each other.
        helper.startThread(new AnalyticsSendTask(creative, context), Thread.NORM_PRIORITY);
    }

    void trackConversion(RandomIdCreativeAd ad, Context context)
    {
        helper.startThread(new AnalyticsSendTask(ad, context), Thread.NORM_PRIORITY);
    }

    void onAnalyticsSent()
    {
        Log.i("TAPDAQ", "Analytics sent.");
    }
    //</editor-fold>

    //<editor-fold desc="Getters">
    Context getContext()
    {
        return context;
    }

    TapdaqConfig getConfig()
    {
        return config;
    }

    void setConfig(TapdaqConfig config)
    {
        this.config = config;
    }

    InitParams getInitParams()
    {
        return initParams;
    }

    /**
     * Null until set; applyConfig and startSession read it.
     */
    void setInitParams(InitParams initParams)
    {
        this.initParams = initParams;
    }

    TapdaqCallbacks getListener()
    {
        return listener;
    }

    TrackingManager getTrackingManager()
    {
        return trackingManager;
    }

    Map<CreativeType, AdQueue> getAdQueues()
    {
        return adQueues;
    }

    AnalyticsEventStore getAnalyticsEventStore()
    {
        return analyticsEventStore;
    }
    //</editor-fold>

    /**
     * The listener when the app gives none.
     */
    private static class NoCallbacks implements TapdaqCallbacks
    {
        /**
         * Every method is empty, so callbacks without an app listener have no effect.
         */
        @Override public void didInitialize() {}
        @Override public void hasAdsAvailable(CreativeType creativeType) {}
        @Override public void hasNoAdsAvailable(CreativeType creativeType) {}
        @Override public void hasAdsAvailable(AdFormat format, String variant) {}
        @Override public void hasNoAdsAvailable(AdFormat format, String variant) {}
        @Override public void hasPortraitInterstitialAvailable() {}
        @Override public void hasNoPortraitInterstitialAvailable() {}
        @Override public void hasLandscapeInterstitialAvailable() {}
        @Override public void hasNoLandscapeInterstitialAvailable() {}
        @Override public void didDisplayInterstitial() {}
        @Override public void didClickInterstitial() {}
        @Override public void didCloseInterstitial() {}
    }
}
