/*
 * Carries the session's start-up values to the rest of the SDK: credentials, advertising id,
 * device facts, scaled screen size, and the first-boot and slim flags. Every field except the
 * frequency-cap expiry is final. Tapdaq.startSession compares that expiry with the current time
 * and, once it is reached, clears the impression counts.
 */
package com.tapdaq.sdk;

import java.util.Date;

/**
 * The session: the app's credentials, the device's advertising id and what start-up read off the
 * device. Only the frequency-cap expiry changes during the session.
 */
class InitParams {
    private final String applicationId;
    private final String clientKey;
    private final String advertisingId;
    private final String resolution;
    private final String country;
    private final String locale;
    private final String osVersion;
    /**
     * The one mutable field and the only one with a setter. startSession passes it to Date.before,
     * which throws on null.
     */
    private Date frequencyCapExpiration;
    /**
     * Boxed, so either size may be null; anything that unboxes them must check first.
     */
    private final Integer scaledHeight;
    private final Integer scaledWidth;
    private final boolean firstBootup;
    private final boolean slim;

    /**
     * Values are stored as given, with no checks. The Date reference is kept, not copied, so later
     * changes to the caller's Date show here.
     */
    InitParams(String applicationId, String clientKey, String advertisingId, String resolution, String country, String locale, String osVersion, Date frequencyCapExpiration, Integer scaledHeight, Integer scaledWidth, boolean firstBootup, boolean slim) {
        this.applicationId = applicationId;
        this.clientKey = clientKey;
        this.advertisingId = advertisingId;
        this.resolution = resolution;
        this.country = country;
        this.locale = locale;
        this.osVersion = osVersion;
        this.frequencyCapExpiration = frequencyCapExpiration;
        this.scaledHeight = scaledHeight;
        this.scaledWidth = scaledWidth;
        this.firstBootup = firstBootup;
        this.slim = slim;
    }

    String getApplicationId() {
        return applicationId;
    }

    String getClientKey() {
        return clientKey;
    }

    String getAdvertisingId() {
        return advertisingId;
    }

    String getResolution() {
        return resolution;
    }

    String getCountry() {
        return country;
    }

    String getLocale() {
        return locale;
    }

    String getOsVersion() {
        return osVersion;
    }

    Date getFrequencyCapExpiration() {
        return frequencyCapExpiration;
    }

    void setFrequencyCapExpiration(Date frequencyCapExpiration) {
        this.frequencyCapExpiration = frequencyCapExpiration;
    }

    Integer getScaledHeight() {
        return scaledHeight;
    }

    Integer getScaledWidth() {
        return scaledWidth;
    }

    boolean isFirstBootup() {
        return firstBootup;
    }

    /**
     * True for a screen taller than the interstitials' aspect ratio.
     */
    boolean isSlim() {
        return slim;
    }
}
