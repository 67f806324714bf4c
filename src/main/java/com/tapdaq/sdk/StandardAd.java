/*
 * A concrete AbstractAdvert that adds nothing, forwarding every constructor argument; the
 * frequency cap and its duration may be null. Its parameters put subscriptionId before
 * targetingId, the reverse of the Advert subclasses' constructors.
 */
package com.tapdaq.sdk;

import android.support.annotation.Nullable;

class StandardAd extends AbstractAdvert {
    public StandardAd(String applicationId, String subscriptionId, String targetingId, String storeId, String customUrl, boolean isBlockingIfAlreadyInstalled, @Nullable Integer frequencyCap, @Nullable Integer frequencyCapDurationInDays, String[] placementTags) {
        super(applicationId, subscriptionId, targetingId, storeId, customUrl, isBlockingIfAlreadyInstalled, frequencyCap, frequencyCapDurationInDays, placementTags);
    }
}
