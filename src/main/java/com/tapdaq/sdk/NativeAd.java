/*
 * Extends an advert with the app details a native ad shows, all fixed at construction. It also
 * holds an icon bitmap, which starts null and is set through setIcon. Tapdaq.releaseAd sets the
 * icon back to null when it clears the creative's image.
 */
package com.tapdaq.sdk;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

/**
 * An advert with an icon and the app's details, from the advert's "metadata".
 */
class NativeAd extends AbstractAdvert {
    /**
     * Protected, so subclasses read the details directly. Apart from the icon URL, no getters are
     * defined here.
     */
    protected final String iconUrl;
    protected final String appName;
    protected final String description;
    protected final String ageRating;
    protected final String appSize;
    protected final String averageReview;
    protected final String totalReviews;
    protected final String category;
    protected final String appVersion;
    protected final String price;
    protected final String currency;
    protected final String developerName;
    protected final String ctaText;

    /**
     * Held until Tapdaq.releaseAd clears it; Tapdaq's image cache can still keep its own reference
     * under the URL.
     */
    private Bitmap icon;

    public NativeAd(String applicationId, String subscriptionId, String targetingId, String storeId, String customUrl, boolean isBlockingIfAlreadyInstalled, @Nullable Integer frequencyCap, @Nullable Integer frequencyCapDurationInDays, String[] placementTags,
                    String iconUrl, String appName, String description, String ageRating, String appSize, String averageReview, String totalReviews, String category, String appVersion, String price, String currency, String developerName, String ctaText) {
        // The first nine arguments pass to AbstractAdvert unchanged, with subscription id before
        // targeting id. The remaining thirteen fill the metadata fields.
        super(applicationId, subscriptionId, targetingId, storeId, customUrl, isBlockingIfAlreadyInstalled, frequencyCap, frequencyCapDurationInDays, placementTags);
        this.iconUrl = iconUrl;
        this.appName = appName;
        this.description = description;
        this.ageRating = ageRating;
        this.appSize = appSize;
        this.averageReview = averageReview;
        this.totalReviews = totalReviews;
        this.category = category;
        this.appVersion = appVersion;
        this.price = price;
        this.currency = currency;
        this.developerName = developerName;
        this.ctaText = ctaText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
