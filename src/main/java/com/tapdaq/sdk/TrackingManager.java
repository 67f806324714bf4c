package com.tapdaq.sdk;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the targeting ids, the per-key display trackers and the keys shown since the last pop.
 */
class TrackingManager {
    private final List targetingIds;
    private final Map displayTrackers;
    private final List trackedIds;
    private boolean initialized;

    public TrackingManager(List paramList, Map map) {
        this.targetingIds = paramList;
        this.displayTrackers = map;
        this.trackedIds = new ArrayList();
        this.initialized = false;
    }

    public boolean isTargeted(AbstractAdvert paramBaseCreativeAd) {
        return this.targetingIds.contains(paramBaseCreativeAd.getTargetingId());
    }

    /**
     * True only when the ad tracks displays, has a tracker for its key, and that tracker is no
     * longer below its cap.
     */
    public boolean hasReachedDisplayLimit(AbstractAdvert paramBaseCreativeAd) {
        return paramBaseCreativeAd.isTrackingDisplays() && this.displayTrackers.containsKey(paramBaseCreativeAd.getTrackingKey()) && !((DisplayTracker) this.displayTrackers.get(paramBaseCreativeAd.getTrackingKey())).isBelowCap();
    }

    /**
     * An ad that doesn't track displays is neither counted nor queued for reporting.
     */
    public void recordDisplay(AbstractAdvert creative) {
        if (creative.isTrackingDisplays()) {
            String str = creative.getTrackingKey();
            DisplayTracker displayTracker;
            if (!this.displayTrackers.containsKey(str)) {
                // A first display sets up the tracker from the ad's cap and duration; these must
                // not be null here, or the unboxing throws.
                displayTracker = new DisplayTracker(creative.getFrequencyCap().intValue(), creative.getFrequencyCapDurationInDays().intValue());
                this.displayTrackers.put(str, displayTracker);
            } else {
                displayTracker = (DisplayTracker) this.displayTrackers.get(str);
            }
            displayTracker.recordDisplay(creative);
            // A key goes in once per display, so repeat displays show up as repeat entries.
            this.trackedIds.add(str);
        }
    }

    public List getTargetingIds() {
        return this.targetingIds;
    }

    /**
     * Hands out a copy and clears the list, so every key is reported once.
     */
    public List popTrackedIds() {
        ArrayList arrayList = new ArrayList(this.trackedIds);
        this.trackedIds.clear();
        return arrayList;
    }

    @Nullable
    public DisplayTracker getDisplayTracker(String queueId) {
        if (this.displayTrackers.containsKey(queueId)) {
            return (DisplayTracker) this.displayTrackers.get(queueId);
        }
        return null;
    }

    public boolean getInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
