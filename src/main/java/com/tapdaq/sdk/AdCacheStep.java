/*
 * Contract for one ad caching step; cacheAd returns whether it succeeded.
 */
package com.tapdaq.sdk;

interface AdCacheStep {

    boolean cacheAd(AbstractAdvert ad);
}
