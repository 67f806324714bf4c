/*
 * Holds the five identifying values of one creative for an analytics event. They are set once in
 * the constructor and read through package-private getters.
 */
package com.tapdaq.sdk;

/**
 * An analytics event about one creative: the advert's application, targeting and subscription ids
 * and the creative's id and type.
 */
abstract class Advert {
    private final String applicationId;
    private final String targetingId;
    private final String subscriptionId;
    private final String creativeId;
    private final CreativeType creativeType;

    /**
     * The order is application, targeting, subscription. AbstractAdvert's constructor, as NativeAd
     * calls it, takes subscription before targeting.
     */
    Advert(String applicationId, String targetingId, String subscriptionId, String creativeId, CreativeType creativeType) {
        this.applicationId = applicationId;
        this.targetingId = targetingId;
        this.subscriptionId = subscriptionId;
        this.creativeId = creativeId;
        this.creativeType = creativeType;
    }

    String getApplicationId() {
        return applicationId;
    }

    String getTargetingId() {
        return targetingId;
    }

    String getSubscriptionId() {
        return subscriptionId;
    }

    String getCreativeId() {
        return creativeId;
    }

    CreativeType getCreativeType() {
        return creativeType;
    }

    /**
     * Only null counts as missing; an empty string still counts as a subscription id.
     */
    boolean hasSubscriptionId() {
        return subscriptionId != null;
    }
}
