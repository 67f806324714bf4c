/*
 * Gives a creative type's width and height as small unit counts, so a pair of calls describes its
 * shape. The interstitial types read the slim flag from the init parameters; every other listed
 * type has fixed numbers.
 */
package com.tapdaq.sdk;

class CreativeDimensions {

    static int getWidthUnits(CreativeType creativeType) {
        switch(creativeType) {
            case INTERSTITIAL_PORTRAIT:
            case INTERSTITIAL_LANDSCAPE:
                // Slim interstitials are 3 wide by 2 high, others 4 by 3, matching the branch in
                // getHeightUnits.
                return Tapdaq.tapdaq().getInitParams().isSlim() ? 3 : 4;
            case SQUARE_SMALL:
            case SQUARE_MEDIUM:
            case SQUARE_LARGE:
                return 1;
            case FULLSCREEN_TALL_SMALL:
            case FULLSCREEN_TALL_MEDIUM:
            case FULLSCREEN_TALL_LARGE:
                return 3;
            case FULLSCREEN_WIDE_SMALL:
            case FULLSCREEN_WIDE_MEDIUM:
            case FULLSCREEN_WIDE_LARGE:
                return 2;
            case STRIP_TALL_SMALL:
            case STRIP_TALL_MEDIUM:
            case STRIP_TALL_LARGE:
                return 5;
            case STRIP_WIDE_SMALL:
            case STRIP_WIDE_MEDIUM:
            case STRIP_WIDE_LARGE:
                return 1;
            case NEWSFEED_TALL_SMALL:
            case NEWSFEED_TALL_MEDIUM:
            case NEWSFEED_TALL_LARGE:
                return 2;
            case NEWSFEED_WIDE_SMALL:
            case NEWSFEED_WIDE_MEDIUM:
            case NEWSFEED_WIDE_LARGE:
                return 1;
            // Any type without a case here gets 0 width units.
            default:
                return 0;
        }
    }

    /**
     * Mirrors getWidthUnits case by case; for example FULLSCREEN_TALL types come out 3 wide by 2
     * high, FULLSCREEN_WIDE 2 by 3, STRIP_TALL 5 by 1 and STRIP_WIDE 1 by 5.
     */
    static int getHeightUnits(CreativeType creativeType) {
        switch(creativeType) {
            case INTERSTITIAL_PORTRAIT:
            case INTERSTITIAL_LANDSCAPE:
                return Tapdaq.tapdaq().getInitParams().isSlim() ? 2 : 3;
            case SQUARE_SMALL:
            case SQUARE_MEDIUM:
            case SQUARE_LARGE:
                return 1;
            case FULLSCREEN_TALL_SMALL:
            case FULLSCREEN_TALL_MEDIUM:
            case FULLSCREEN_TALL_LARGE:
                return 2;
            case FULLSCREEN_WIDE_SMALL:
            case FULLSCREEN_WIDE_MEDIUM:
            case FULLSCREEN_WIDE_LARGE:
                return 3;
            case STRIP_TALL_SMALL:
            case STRIP_TALL_MEDIUM:
            case STRIP_TALL_LARGE:
                return 1;
            case STRIP_WIDE_SMALL:
            case STRIP_WIDE_MEDIUM:
            case STRIP_WIDE_LARGE:
                return 5;
            case NEWSFEED_TALL_SMALL:
            case NEWSFEED_TALL_MEDIUM:
            case NEWSFEED_TALL_LARGE:
                return 1;
            case NEWSFEED_WIDE_SMALL:
            case NEWSFEED_WIDE_MEDIUM:
            case NEWSFEED_WIDE_LARGE:
                return 2;
            // Any type without a case here gets 0 height units.
            default:
                return 0;
        }
    }
}
