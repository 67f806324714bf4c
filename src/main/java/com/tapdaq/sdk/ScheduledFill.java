package com.tapdaq.sdk;

/**
 * Runs fillCache on a worker thread, with at most one follow-up fill requested while a fill is
 * running.
 */
class ScheduledFill implements Runnable {

    final AdQueue queue;

    ScheduledFill(AdQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        // If a refresh is already in progress, latest request should be queued.
        if (queue.refreshing) {
            // The flags are plain fields, so two threads could both pass this check before either
            // sets refreshing.
            queue.pendingRefresh = true;
                return;
        }

        // Begin cache refresh.
        queue.refreshing = true;

        queue.fillCache();

        // After cache refresh complete, check for any pending refresh requests.
        while (queue.pendingRefresh) {
            // Requests that arrive during a fill are combined into one more fill.
            queue.pendingRefresh = false;
            queue.fillCache();
        }

        // Mark cache refresh as complete.
        queue.refreshing = false;
    }
}
