package com.tapdaq.sdk;

/**
 * Constants used for aspect ratios.
 *
 */
class AspectRatioConstants {
    /**
     * 1.42 is width divided by height, for example 142 by 100.
     */
    static final Double ASPECT_RATIO = 1.42;
}
