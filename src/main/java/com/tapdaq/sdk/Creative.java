package com.tapdaq.sdk;

import android.graphics.Bitmap;

/**
 * Holds a creative's id and image URL, plus the bitmap once it has been set.
 */
class Creative {
    private final String creativeId;
    private final String imageUrl;
    private Bitmap image;

    public Creative(String paramString1, String paramString2) {
        this.creativeId = paramString1;
        this.imageUrl = paramString2;
    }

    public void setImage(Bitmap paramBitmap) {
        this.image = paramBitmap;
    }

    public String getCreativeId() {
        return this.creativeId;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public Bitmap getImage() {
        return this.image;
    }
}
