package com.tapdaq.sdk;

/**
 * Runs one cache attempt for a single ad, then files it as retry or prepared and lowers the
 * pending-load count.
 */
class AdCacheTask implements Runnable {

    private final AbstractAdvert ad;
    final AdQueue manager;

    public AdCacheTask(AdQueue manager, AbstractAdvert ad) {
        this.manager = manager;
        this.ad     = ad;
    }

    @Override
    public void run() {

        // A false return from the cache step parks the ad for a retry; it is not dropped.
        if ( !this.manager.availabilityListener.cacheAd(this.ad) ) {

            this.manager.retryAds.add(this.ad);

        } else {

            this.manager.preparedAds.add(this.ad);
            this.manager.notifyAdAvailable();

            if ( !this.manager.availableAds.isEmpty() ) {

                this.manager.discardLastReadyAd();

            }

        }

        // Reached on both branches, so each finished attempt lowers the pending count by one.
        this.manager.pendingLoads.decrementAndGet();

    }
}
