package com.tapdaq.sdk;

/**
 * Ad formats the SDK tells apart.
 */
enum AdFormat {
    INTERSTITIAL,
    NATIVE
}
