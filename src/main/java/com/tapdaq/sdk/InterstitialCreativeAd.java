package com.tapdaq.sdk;

/**
 * An interstitial creative that takes the Advert constructor unchanged.
 */
class InterstitialCreativeAd extends Advert {
    public InterstitialCreativeAd(String paramString1, String paramString2, String paramString3, String paramString4, CreativeType paramCreativeType) {
        super(paramString1, paramString2, paramString3, paramString4, paramCreativeType);
    }
}
