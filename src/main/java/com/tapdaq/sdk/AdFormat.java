/*
 * Names the two ad formats: interstitial and native.
 */
package com.tapdaq.sdk;

public enum AdFormat {
    INTERSTITIAL,
    NATIVE
}
