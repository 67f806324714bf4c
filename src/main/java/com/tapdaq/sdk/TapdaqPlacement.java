package com.tapdaq.sdk;

import java.util.List;

/**
 * A tag under which the app shows ads of the given creative types.
 */
public class TapdaqPlacement {
    private final List<CreativeType> adTypes;
    private final String tag;

    private TapdaqPlacement(List<CreativeType> adTypes, String tag) {
        // The list is kept as passed, neither copied nor checked for null, so later changes to it
        // show through getAdTypes.
        this.adTypes = adTypes;
        this.tag = tag;
    }

    public static TapdaqPlacement createPlacement(List<CreativeType> adTypes, String tag) {
        return new TapdaqPlacement(adTypes, tag);
    }

    public String getTag() {
        return tag;
    }

    public List<CreativeType> getAdTypes() {
        return adTypes;
    }
}
