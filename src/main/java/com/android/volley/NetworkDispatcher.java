package com.android.volley;

import java.util.concurrent.BlockingQueue;

/**
 * Thread that takes requests off the network queue, runs them through the {@link Network},
 * writes cacheable responses into the {@link Cache} and posts the result through the
 * {@link ResponseDelivery}, which also receives the progress of each request.
 */
public class NetworkDispatcher extends Thread {
    private final BlockingQueue<Request<?>> queue;
    private final Network network;
    private final Cache cache;
    private final ResponseDelivery delivery;
    /**
     * volatile so a quit set from another thread is seen by the loop.
     */
    private volatile boolean quit = false;

    public NetworkDispatcher(BlockingQueue<Request<?>> queue, Network network, Cache cache,
            ResponseDelivery delivery) {
        this.queue = queue;
        this.network = network;
        this.cache = cache;
        this.delivery = delivery;
    }

    /**
     * Stops the dispatcher; a request that is running is still finished.
     */
    public void quit() {
        quit = true;
        // The interrupt wakes a blocked take; the flag then makes the loop return instead of
        // waiting again.
        interrupt();
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            Request<?> request;
            try {
                request = queue.take();
            } catch (InterruptedException e) {
                // An interrupt without quit is ignored, and the thread goes back to waiting.
                if (quit) {
                    return;
                }
                continue;
            }
            dispatch(request);
        }
    }

    private void dispatch(Request<?> request) {
        try {
            request.addMarker("network-queue-take");
            // A request canceled while queued is finished without going to the network or getting
            // a callback.
            if (request.isCanceled()) {
                request.finish("network-discard-cancelled");
                return;
            }
            NetworkResponse networkResponse = network.performRequest(delivery, request);
            request.addMarker("network-http-complete");
            // A 304 for a request whose cached answer was already delivered needs no second one.
            if (networkResponse.notModified && request.hasHadResponseDelivered()) {
                request.finish("not-modified");
                return;
            }
            Response<?> response = request.parseNetworkResponse(networkResponse);
            request.addMarker("network-parse-complete");
            // A response is written to the cache only when the request allows it and parsing
            // produced an entry.
            if (request.shouldCache() && response.cacheEntry != null) {
                cache.put(request.getCacheKey(), response.cacheEntry);
                request.addMarker("network-cache-written");
            }
            request.markDelivered();
            delivery.postResponse(request, response);
        } catch (VolleyError error) {
            // Network errors go through the request's own parseNetworkError before delivery.
            delivery.postError(request, request.parseNetworkError(error));
        } catch (Exception e) {
            // Any other exception becomes a VolleyError, so the caller still gets an error
            // callback and this thread keeps taking requests.
            VolleyLog.e(e, "Unhandled exception %s", e.toString());
            delivery.postError(request, new VolleyError(e));
        }
    }
}
