package com.tapdaq.sdk;

import android.util.Log;

/**
 * Checks if {@link AbstractAdvert} can be cached.
 */
class AdEligibilityChecker {

    /**
     * Check if ad can be cached.
     */
    public boolean isEligible(AbstractAdvert ad) {

        // The IDFA block is checked first and short-circuits the display limit check.
        return !isBlockedByIdfa(ad) && !isOverDisplayLimit(ad);
    }

    /**
     * Check if ad has been displayed the maximum number of times.
     * This check will respect frequency capping rules, if enabled.
     */
    public boolean isOverDisplayLimit(AbstractAdvert ad) {
        // If display tracking is enabled then ask the tracking manager.
        if (ad.isTrackingDisplays()) {
            // When display tracking is on, the global frequency cap is not checked at all.
            return Tapdaq.tapdaq().getTrackingManager().hasReachedDisplayLimit(ad);
        }
        //Otherwise fall back on frequency cap.
        else {
            return hasReachedFrequencyCap(ad);
        }
    }

    /**
     * Check if ad is blocked by IDFA.
     *
     * @param ad the ad
     * @return {@code true} if blocked.
     */
    public boolean isBlockedByIdfa(AbstractAdvert ad) {
        TrackingManager tracker = Tapdaq.tapdaq().getTrackingManager();
        boolean isTargeted = tracker.isTargeted(ad);
        if (isTargeted) {
            Log.i("TAPDAQ", "Ad is blocked for this IDFA. creativeId=" + ad.getCreative().getCreativeId());
        }
        return isTargeted;
    }

    public boolean isAtDefaultFrequencyCap(AbstractAdvert ad) {
        Creative creative = ad.getCreative();
        int defaultCap = Tapdaq.tapdaq().getConfig().getDefaultFrequencyPreference();
        int shownCount = Tapdaq.tapdaq().getDisplayCount(creative.getCreativeId());
        // Reaching the default cap defers the ad rather than excluding it; see
        // AdQueue.findNextCacheableAd.
        return shownCount >= defaultCap;
    }

    /**
     * Determine if the specified ad has been shown the maximum number of times.
     *
     * @param ad the ad.
     * @return {@code true} if reached the max allowed number of display.
     */
    private boolean hasReachedFrequencyCap(AbstractAdvert ad) {
        int limit = Tapdaq.tapdaq().getConfig().getFrequencyCap();
        // A limit of 0 or less turns frequency capping off.
        if (limit > 0) {
            Creative creative = ad.getCreative();
            return Tapdaq.tapdaq().getDisplayCount(creative.getCreativeId()) >= limit;
        }
        return false;
    }
}
