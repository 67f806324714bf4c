/*
 * Holds a creative's id and image URL, both fixed at construction, plus a bitmap.
 */
package com.tapdaq.sdk;

import android.graphics.Bitmap;

class Creative {
    private final String creativeId;
    private final String imageUrl;
    /**
     * The only mutable field; it stays null until setImage is called.
     */
    private Bitmap image;

    public Creative(String creativeId, String imageUrl) {
        this.creativeId = creativeId;
        this.imageUrl = imageUrl;
    }

    public void setImage(Bitmap image) {
        this.image = image;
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
