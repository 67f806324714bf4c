/*
 * Decides whether an ad is targeted and whether it has hit its display cap, and records displays.
 * Trackers live in the given map under each ad's tracking key and are created on the first
 * recorded display. Each recorded key also goes onto a list until popTrackedIds takes it. Only ads
 * whose isTrackingDisplays is true are counted or capped; the initialized flag is only stored
 * here.
 */
package com.tapdaq.sdk;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class TrackingManager {
    private final List<String> targetingIds;
    private final Map<String, DisplayTracker> displayTrackers;
    private final List<String> trackedIds;
    private boolean initialized;

    public TrackingManager(List<String> targetingIds, Map<String, DisplayTracker> displayTrackers) {
        // Both collections are kept as given, not copied, so the caller's map sees the trackers
        // added here.
        this.targetingIds = targetingIds;
        this.displayTrackers = displayTrackers;
        this.trackedIds = new ArrayList<>();
        this.initialized = false;
    }

    public boolean isTargeted(AbstractAdvert ad) {
        return this.targetingIds.contains(ad.getTargetingId());
    }

    public boolean hasReachedDisplayLimit(AbstractAdvert ad) {
        // An ad with no tracker yet is never at its limit; isBelowCap may also reset an expired
        // count during this check.
        return ad.isTrackingDisplays() && this.displayTrackers.containsKey(ad.getTrackingKey()) && !this.displayTrackers.get(ad.getTrackingKey()).isBelowCap();
    }

    public void recordDisplay(AbstractAdvert ad) {
        if (ad.isTrackingDisplays()) {
            String trackingKey = ad.getTrackingKey();
            DisplayTracker displayTracker;
            if (!this.displayTrackers.containsKey(trackingKey)) {
                // A new tracker starts at count 0 with the ad's current cap settings;
                // recordDisplay below then counts this display.
                displayTracker = new DisplayTracker(ad.getFrequencyCap(), ad.getFrequencyCapDurationInDays());
                this.displayTrackers.put(trackingKey, displayTracker);
            } else {
                displayTracker = this.displayTrackers.get(trackingKey);
            }
            displayTracker.recordDisplay(ad);
            // One entry per display, so repeated keys stay in the list.
            this.trackedIds.add(trackingKey);
        }
    }

    public List<String> getTargetingIds() {
        return this.targetingIds;
    }

    /**
     * Returns a copy and empties the list, so each recorded key is handed out once.
     */
    public List<String> popTrackedIds() {
        List<String> poppedIds = new ArrayList<>(this.trackedIds);
        this.trackedIds.clear();
        return poppedIds;
    }

    @Nullable
    public DisplayTracker getDisplayTracker(String trackingKey) {
        if (this.displayTrackers.containsKey(trackingKey)) {
            return this.displayTrackers.get(trackingKey);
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
