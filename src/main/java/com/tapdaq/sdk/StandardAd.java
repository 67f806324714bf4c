package com.tapdaq.sdk;

import android.support.annotation.Nullable;

/**
 * An ad with no fields of its own, built with the AbstractAdvert constructor; the two Integer
 * arguments may be null.
 */
class StandardAd extends AbstractAdvert {
    public StandardAd(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, boolean paramBoolean, @Nullable Integer paramInteger1, @Nullable Integer paramInteger2, String[] paramArrayOfString) {
        super(paramString1, paramString2, paramString3, paramString4, paramString5, paramBoolean, paramInteger1, paramInteger2, paramArrayOfString);
    }
}
