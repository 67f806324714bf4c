/*
 * Counts how often an ad has been shown within a window of some days and tells whether it may
 * still show. recordDisplay opens the window on the first display after a reset and restarts the
 * count when the ad's cap settings change. isBelowCap clears the count once the window has passed.
 */
package com.tapdaq.sdk;

import android.util.Log;

import java.util.Date;
import java.util.concurrent.TimeUnit;

class DisplayTracker {
    private int displayCount;
    private int displayCap;
    private int durationInDays;
    private Date expiration;

    /**
     * Restores saved state; if the saved expiration is already past, the count is 0 and expiration
     * stays null, so the next recordDisplay opens a fresh window.
     */
    public DisplayTracker(int displayCap, int durationInDays, int displayCount, Date expiration) {
        this.displayCap = displayCap;
        this.durationInDays = durationInDays;
        if (new Date().after(expiration)) {
            this.displayCount = 0;
            return;
        }
        this.displayCount = displayCount;
        this.expiration = expiration;
    }

    void recordDisplay(AbstractAdvert ad) {
        // Example: a stored cap of 3 over 1 day and an ad now asking for 5 over 1 day resets the
        // count to 0 and keeps the new settings.
        if ((ad.getFrequencyCap() != this.displayCap) || (ad.getFrequencyCapDurationInDays() != this.durationInDays)) {
            this.displayCap = ad.getFrequencyCap();
            this.durationInDays = ad.getFrequencyCapDurationInDays();
            this.displayCount = 0;
        }
        // The window starts at the first counted display; 7 days puts expiration 604,800,000 ms
        // after now.
        if (this.displayCount == 0) {
            this.expiration = new Date(now() + durationMillis(this.durationInDays));
        }
        this.displayCount += 1;
    }

    boolean isBelowCap() {
        // With no expiration yet, the count is left as it is.
        if ((hasExpiration()) && (isExpired())) {
            Log.i("TAPDAQ", "Cap has expired.");
            this.displayCount = 0;
        }
        // Example: cap 2 with count 2 returns false, count 1 returns true.
        return this.displayCount < this.displayCap;
    }

    private boolean hasExpiration() {
        return this.expiration != null;
    }

    public DisplayTracker(int displayCap, int durationInDays) {
        this.displayCount = 0;
        this.displayCap = displayCap;
        this.durationInDays = durationInDays;
    }

    public int getDisplayCount() {
        return this.displayCount;
    }

    public int getDisplayCap() {
        return this.displayCap;
    }

    public int getDurationInDays() {
        return this.durationInDays;
    }

    public Date getExpiration() {
        return this.expiration;
    }

    private boolean isExpired() {
        return this.expiration.before(new Date());
    }

    private long now() {
        return new Date().getTime();
    }

    private long durationMillis(int days) {
        return TimeUnit.MILLISECONDS.convert(days, TimeUnit.DAYS);
    }

    @Override
    public String toString() {
        return "DisplayTracker{" +
                "displayCount=" + displayCount +
                ", displayCap=" + displayCap +
                ", durationInDays=" + durationInDays +
                ", expirationOfCapping=" + (expiration != null ? expiration.toGMTString() : null) +
                '}';
    }
}
