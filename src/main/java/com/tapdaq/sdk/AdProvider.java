package com.tapdaq.sdk;

import android.content.Context;

import java.util.List;

/**
 * Starts with a Context and returns ads by string key.
 */
interface AdProvider {
    void start(Context context);
    List getAds(String paramString);
}
