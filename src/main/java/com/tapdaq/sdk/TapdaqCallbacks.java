package com.tapdaq.sdk;

/**
 * What the SDK tells the app. Implement it and hand it to
 * {@link TapdaqConfig#initialize(String, String, android.content.Context, TapdaqCallbacks)}.
 */
public interface TapdaqCallbacks {
    /**
     * Start-up has finished; adverts load next.
     */
    void didInitialize();

    /**
     * Tapdaq's no-op listener implements every method here, so a method added to this interface
     * needs a body there too.
     */
    void hasAdsAvailable(CreativeType creativeType);

    void hasNoAdsAvailable(CreativeType creativeType);

    /**
     * For native creative types, after {@link #hasAdsAvailable(CreativeType)}.
     */
    void hasAdsAvailable(AdFormat format, String variant);

    void hasNoAdsAvailable(AdFormat format, String variant);

    void hasPortraitInterstitialAvailable();

    void hasNoPortraitInterstitialAvailable();

    void hasLandscapeInterstitialAvailable();

    void hasNoLandscapeInterstitialAvailable();

    void didDisplayInterstitial();

    void didClickInterstitial();

    void didCloseInterstitial();
}
