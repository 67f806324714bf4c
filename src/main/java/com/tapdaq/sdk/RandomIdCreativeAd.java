/*
 * An Advert that carries a random integer id, drawn once per instance at creation from a fresh
 * 256-bit random number reduced to an int.
 */
package com.tapdaq.sdk;

import java.math.BigInteger;
import java.util.Random;

class RandomIdCreativeAd extends Advert {
    private Integer uniqueId = generateUniqueId();

    public RandomIdCreativeAd(String applicationId, String targetingId, String subscriptionId, String creativeId, CreativeType creativeType) {
        super(applicationId, targetingId, subscriptionId, creativeId, creativeType);
    }

    public Integer getUniqueId() {
        return uniqueId;
    }

    private Integer generateUniqueId() {
        return new BigInteger(256, new Random()).abs().intValue();
    }
}
