package com.tapdaq.sdk;

/**
 * The creative types an app can ask for. The constant's name is also the type's name in the
 * server's API and in preferences.
 */
public enum CreativeType {
    INTERSTITIAL_PORTRAIT,
    INTERSTITIAL_LANDSCAPE,
    SQUARE_SMALL,
    SQUARE_MEDIUM,
    SQUARE_LARGE,
    FULLSCREEN_TALL_SMALL,
    FULLSCREEN_TALL_MEDIUM,
    FULLSCREEN_TALL_LARGE,
    FULLSCREEN_WIDE_SMALL,
    FULLSCREEN_WIDE_MEDIUM,
    FULLSCREEN_WIDE_LARGE,
    STRIP_TALL_SMALL,
    STRIP_TALL_MEDIUM,
    STRIP_TALL_LARGE,
    STRIP_WIDE_SMALL,
    STRIP_WIDE_MEDIUM,
    STRIP_WIDE_LARGE,
    NEWSFEED_TALL_SMALL,
    NEWSFEED_TALL_MEDIUM,
    NEWSFEED_TALL_LARGE,
    NEWSFEED_WIDE_SMALL,
    NEWSFEED_WIDE_MEDIUM,
    NEWSFEED_WIDE_LARGE;

    /**
     * The type with the given API name, ignoring case, or null when there is none.
     */
    static CreativeType fromString(String apiName) {
        // Linear scan. A null apiName matches nothing, so null is returned.
        for (CreativeType type : values()) {
            if (type.getApiName().equalsIgnoreCase(apiName)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Same as name(), so renaming a constant changes what is sent to the server and what is read
     * back from preferences.
     */
    String getApiName() {
        return name();
    }

    /**
     * Only the two interstitial types are INTERSTITIAL. Every other type, FULLSCREEN included,
     * counts as NATIVE.
     */
    AdFormat getFormat() {
        if (this == INTERSTITIAL_PORTRAIT || this == INTERSTITIAL_LANDSCAPE) {
            return AdFormat.INTERSTITIAL;
        }
        return AdFormat.NATIVE;
    }

    /**
     * The variant of the format, such as SQUARE_SMALL for a native ad.
     */
    String getVariant() {
        return name();
    }
}
