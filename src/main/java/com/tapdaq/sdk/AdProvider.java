package com.tapdaq.sdk;

import android.content.Context;

import java.util.List;

/**
 * Starts with a Context and returns the ads of a queue by its id.
 */
interface AdProvider {
    void start(Context context);
    List getAds(String queueId);
}
