/*
 * Runs one caching attempt for an ad of a queue. A failed ad goes onto the queue's retry list; a
 * cached one goes onto its prepared list, the queue signals availability and may drop a ready ad.
 * Then the pending-load count drops by one.
 */
package com.tapdaq.sdk;

class AdCacheTask implements Runnable {

    private final AbstractAdvert ad;
    final AdQueue queue;

    public AdCacheTask(AdQueue queue, AbstractAdvert ad) {
        this.queue = queue;
        this.ad     = ad;
    }

    @Override
    public void run() {

        if ( !this.queue.cacheStep.cacheAd(this.ad) ) {

            this.queue.retryAds.add(this.ad);

        } else {

            this.queue.preparedAds.add(this.ad);
            this.queue.notifyAdAvailable();

            if ( !this.queue.availableAds.isEmpty() ) {

                this.queue.discardLastReadyAd();

            }

        }

        this.queue.pendingLoads.decrementAndGet();

    }
}
