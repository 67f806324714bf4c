package com.tapdaq.sdk;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manages the ads of one creative type and keeps a cache of ads ready to show.
 *
 */
class AdQueue {

    /**
     * Ads move between the lists: pending ads are candidates, prepared ads have been cached by a
     * fill, and available ads have been shown and can be shown again. Capped, deferred, retry and
     * failed ads wait to re-enter the pending list.
     */
    final CreativeType creativeType;

    private final TapdaqHelper scheduler = new TapdaqHelper();
    private final AdEligibilityChecker eligibility = new AdEligibilityChecker();
    private final AdProvider adProvider = new AdQueueManager();

    final AdCacheStep cacheStep = new AdImageCacher();

    // Queue id used to fetch the ads of this creative type.
    private String queueId;

    private final List<AbstractAdvert> pendingAds = Collections.synchronizedList(new ArrayList<AbstractAdvert>());
    final Queue<AbstractAdvert> preparedAds = new ConcurrentLinkedQueue<>();
    final Queue<AbstractAdvert> availableAds = new ConcurrentLinkedQueue<>();
    private final Queue<AbstractAdvert> defaultCapDeferredAds = new ConcurrentLinkedQueue<>();
    private final Queue<AbstractAdvert> cappedAds = new ConcurrentLinkedQueue<>();
    final Queue<AbstractAdvert> retryAds = new ConcurrentLinkedQueue<>();
    private final Queue<AbstractAdvert> failedAds = new ConcurrentLinkedQueue<>();

    private int cursor;

    boolean refreshing;
    boolean pendingRefresh;
    final AtomicInteger pendingLoads = new AtomicInteger();

    AdQueue(CreativeType creativeType) {
        this.creativeType = creativeType;
        cursor = 0;
    }

    void setQueueId(String queueId){
        this.queueId = queueId;
    }

    /**
     * Try to dequeue an ad to be shown.
     * If no ads are ready then return {@code null}.
     *
     * @return the next ad, or {@code null}.
     */
    @Nullable
    AbstractAdvert dequeueAd() {

        // Ineligible ads are dropped by recursing, so the call ends only when a queue runs empty
        // or an eligible ad is found.
        AbstractAdvert ad = null;

        if(!preparedAds.isEmpty()) {
            ad = preparedAds.remove();
            if (!eligibility.isEligible(ad)) {
                // Recursion to dequeue properly.
                return dequeueAd();
            }
        }
        else if(!availableAds.isEmpty()){
            ad = availableAds.remove();
            if (!eligibility.isEligible(ad)) {
                return dequeueAd();
            }
        }

        // Need to schedule the cache fill, no matter which case above.
        scheduler.startThread(new ScheduledFill(this), Thread.MIN_PRIORITY);

        if (ad != null) {
            if (!loadImages(ad)) {
                failedAds.add(ad);
                // Recursion to dequeue properly.
                return dequeueAd();
            }
            // A shown ad goes back to availableAds, so it can be shown again when no prepared ads
            // remain.
            availableAds.add(ad);
        }

        return ad;
    }

    /**
     * Returns false when the cache no longer holds the bitmaps; the ad is put back into pendingAds
     * at the cursor, or at the end when the list has shrunk below it, so it is cached again soon.
     */
    private boolean loadImages(AbstractAdvert ad) {
        //Force load from cache.
        Creative creative = ad.getCreative();
        Bitmap bitmap = Tapdaq.tapdaq().getCachedBitmap(creative.getImageUrl());
        if (bitmap != null) {
            creative.setImage(bitmap);
            if (ad instanceof NativeAd) {
                NativeAd nad = (NativeAd)ad;
                Bitmap icon = Tapdaq.tapdaq().getCachedBitmap(nad.getIconUrl());
                if (icon == null) {
                    Log.w("TAPDAQ", "Android has trashed cached icon image.");
                    pendingAds.add(Math.min(cursor, pendingAds.size()), ad);
                    return false;
                }
                nad.setIcon(icon);
            }
        } else {
            Log.w("TAPDAQ", "Android has trashed cached creative image.");
            pendingAds.add(Math.min(cursor, pendingAds.size()), ad);
            return false;
        }
        return true;
    }

    /**
     * Returns the queue id of this queue.
     */
    String getQueueId(){
        return queueId;
    }

    /**
     * Populate the queue with ads, then refresh the queue.
     */
    void refreshAds() {
        List<AbstractAdvert> ads = adProvider.getAds(queueId);

        // Listeners receive a copy, so they cannot change the list this queue manages.
        Tapdaq.tapdaq().onAdsLoaded(new ArrayList<>(ads), creativeType);

        setAds(ads);
    }

    /**
     * Set the collection of ads for management.
     *
     * @param ads the collection of ads.
     */
    void setAds(List<AbstractAdvert> ads) {
        // cappedAds and failedAds are not cleared, so they carry over into the new set.
        preparedAds.clear();
        availableAds.clear();
        defaultCapDeferredAds.clear();
        retryAds.clear();
        pendingAds.clear();

        if (ads != null && !ads.isEmpty()) {
            pendingAds.addAll(ads);
            // Force cache fill.
            scheduler.startThread(new ScheduledFill(this), Thread.MIN_PRIORITY);
        } else {
            // Null or empty input clears the queue and notifies listeners that no ads are
            // available.
            notifyNoAdsAvailable();
        }
    }

    /**
     * This method fills the cache queue with an appropriate number of ads.
     */
    final void fillCache() {

        // Example: a max of 5 with 2 prepared and 1 retrying leaves 2 to find. A zero or negative
        // result caches nothing new.
        int adsNeeded = Tapdaq.tapdaq().getConfig().getMaxNumberOfCachedAdverts() - preparedAds.size() -
                retryAds.size();

        // Retry ads are scheduled once the free slots are counted.
        if (!retryAds.isEmpty()) {
            requeueRetryAds();
        }

        List<AbstractAdvert> adsToCache = new ArrayList<>();

        for (int i = 0; i < adsNeeded; i++) {
            AbstractAdvert ad = findNextCacheableAd();
            if (ad == null) {
                Log.i("TAPDAQ","No more valid ads available to cache.");
                break;
            }
            adsToCache.add(ad);
            scheduleImageLoad(ad);
        }

        // Wait for all the ads to cache.
        awaitPendingLoads();
        // Remove all ads that failed.
        adsToCache.retainAll(preparedAds);
        // Retain all ads that have been cached this round to the front of the queue.
        preparedAds.removeAll(adsToCache);
        preparedAds.addAll(adsToCache);
    }

    private void awaitPendingLoads() {
        int wait = 5;
        while (pendingLoads.get() > 0) {
            sleepMillis(wait);
            // The wait grows by half each loop: 5, 7, 10, 15 ms. There is no upper limit on the
            // total wait.
            wait += wait * 0.5;
        }
    }

    private void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Log.e("TAPDAQ", "Timed out while waiting!", e);
        }
    }

    private void requeueRetryAds() {
        Iterator<AbstractAdvert> it = retryAds.iterator();
        while(it.hasNext()) {
            AbstractAdvert ad = it.next();
            scheduleImageLoad(ad);
            it.remove();
        }
    }

    private void scheduleImageLoad(AbstractAdvert ad) {
        // If successful the ad will be added to the cached queue.
        Runnable task = new AdCacheTask(this, ad);
        // Counted before the task starts so awaitPendingLoads cannot see 0 before the task runs.
        pendingLoads.incrementAndGet();
        scheduler.startThread(task, Thread.MIN_PRIORITY);
    }

    final void discardLastReadyAd() {
        // Uses a snapshot because the concurrent queue has no way to reach its tail directly.
        Object[] arr = availableAds.toArray();
        if (arr.length > 0) {
            AbstractAdvert ad = (AbstractAdvert)arr[arr.length - 1];
            availableAds.remove(ad);
            Tapdaq.tapdaq().releaseAd(ad);
        }
    }

    /**
     * Checks the full list of ads to see which are valid for caching.
     *
     * @return the next ad to cache, or {@code null}.
     */
    @Nullable
    AbstractAdvert findNextCacheableAd() {
        // Capped ads that are under their limit again leave cappedAds for pendingAds.
        restoreCappedAds();

        boolean didFailPreviously = false;

        AbstractAdvert ad = null;

        while (!pendingAds.isEmpty()) {
            // Reset the cursor back to the beginning if the cursor position has exceeded the list size.
            if (cursor >= pendingAds.size()) {
                // The cursor walks pendingAds round-robin and wraps when the list has shrunk or
                // been passed.
                cursor = 0;
            }

            // Prioritise previously failed ads.
            if (!failedAds.isEmpty() && pendingAds.contains((ad = failedAds.poll()))) {
                didFailPreviously = true;
            }
            else {
                ad = pendingAds.get(cursor);
                didFailPreviously = false;
            }
            // If blocked by IDFA, remove for all time.
            if(eligibility.isBlockedByIdfa(ad)) {
                pendingAds.remove(ad);
            } else if(eligibility.isOverDisplayLimit(ad)) {
                Log.i("TAPDAQ","Won't cache, creativeId=" + ad.getCreative().getCreativeId() + " has reached frequency cap.");
                cappedAds.add(ad);
                pendingAds.remove(ad);
            } else if (eligibility.isAtDefaultFrequencyCap(ad)) {
                defaultCapDeferredAds.add(ad);
                pendingAds.remove(ad);
            } else {
                // Valid ad found.
                if (!didFailPreviously) {
                    // A retried failed ad does not move the cursor, because it was inserted at the
                    // cursor position.
                    cursor++;
                }
                return ad;
            }
        }

        // Pull one ad that's deferred due to default cap settings.
        if (!defaultCapDeferredAds.isEmpty()) {
            // Used only when no other ad is eligible: one ad at its default cap is allowed back
            // each call.
            ad = defaultCapDeferredAds.remove();
            pendingAds.add(ad);
            return ad;
        }

        return null;
    }

    private void restoreCappedAds() {
        for (AbstractAdvert ad : cappedAds) {
            if (!eligibility.isOverDisplayLimit(ad)) {
                cappedAds.remove(ad);
                pendingAds.add(ad);
            }
        }
    }

    @Override
    public String toString() {
        return "AdQueue{" +
                "total number of ads=" + pendingAds.size() +
                ", number of cached ads=" + (preparedAds.size() + availableAds.size()) +
                '}';
    }

    final void notifyAdAvailable() {

        // The general callback is always sent; the type-specific callback follows it.
        Tapdaq.tapdaq().getListener().hasAdsAvailable(creativeType);

        if (creativeType == CreativeType.INTERSTITIAL_PORTRAIT) {
            Tapdaq.tapdaq().getListener().hasPortraitInterstitialAvailable();
        }
        else if (creativeType == CreativeType.INTERSTITIAL_LANDSCAPE) {
            Tapdaq.tapdaq().getListener().hasLandscapeInterstitialAvailable();
        }
        else {
            Tapdaq.tapdaq().getListener().hasAdsAvailable(creativeType.getFormat(), creativeType.getVariant());
        }
    }

    private void notifyNoAdsAvailable() {
        Tapdaq.tapdaq().getListener().hasNoAdsAvailable(creativeType);

        if (creativeType == CreativeType.INTERSTITIAL_PORTRAIT) {
            Tapdaq.tapdaq().getListener().hasNoPortraitInterstitialAvailable();
        }
        else if (creativeType == CreativeType.INTERSTITIAL_LANDSCAPE) {
            Tapdaq.tapdaq().getListener().hasNoLandscapeInterstitialAvailable();
        }
        else {
            Tapdaq.tapdaq().getListener().hasNoAdsAvailable(creativeType.getFormat(), creativeType.getVariant());
        }
    }
}
