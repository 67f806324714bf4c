package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.io.File;

/**
 * Builds started request queues with a disk cache.
 */
public class Volley {
    private static final String DEFAULT_CACHE_DIR = "volley";

    /**
     * A queue whose cache lies in the app's cache folder.
     */
    public static RequestQueue newRequestQueue(Context context) {
        // The same as newRequestQueueInDisk with "<cache dir>/volley" and a null stack.
        return newRequestQueueInDisk(context, new File(context.getCacheDir(), DEFAULT_CACHE_DIR).getPath(), null);
    }

    /**
     * A queue whose cache lies in cacheDir; a null stack means {@link HurlStack}.
     */
    public static RequestQueue newRequestQueueInDisk(Context context, String cacheDir, HttpStack stack) {
        if (stack == null) {
            stack = new HurlStack();
        }
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(cacheDir)), new BasicNetwork(stack));
        // The queue is started before it is returned, so requests added right away are taken by
        // running dispatchers.
        queue.start();
        return queue;
    }
}
