/*
 * An Advert subclass that adds nothing, passing all five constructor arguments straight to Advert.
 */
package com.tapdaq.sdk;

class InterstitialCreativeAd extends Advert {
    public InterstitialCreativeAd(String applicationId, String targetingId, String subscriptionId, String creativeId, CreativeType creativeType) {
        super(applicationId, targetingId, subscriptionId, creativeId, creativeType);
    }
}
