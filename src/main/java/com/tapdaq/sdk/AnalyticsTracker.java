/*
 * Reports bootup, impression and click events and returns whether each report succeeded.
 */
package com.tapdaq.sdk;

interface AnalyticsTracker
{
    boolean trackBootup();
    boolean trackImpression(InterstitialCreativeAd ad);
    boolean trackClick(RandomIdCreativeAd ad);
}
