/*
 * Downloads an ad's creative image and, for native ads, its icon, and hands each bitmap to
 * cacheImage together with the URL it came from. The ad counts as cached only when every download
 * it needs returns a bitmap; anything fetched before a failure stays cached.
 */
package com.tapdaq.sdk;

import android.graphics.Bitmap;
import android.util.Log;

import com.tapdaq.sdk.network.HttpClient;

class AdImageCacher implements AdCacheStep {

    @Override
    public boolean cacheAd(AbstractAdvert ad) {
        boolean cacheCreativeImage = cacheCreativeImage(ad.getCreative());
        // The icon is only fetched once the creative image is cached
        boolean cacheNativeImage = cacheCreativeImage && cacheNativeIcon(ad);

        // For a non-native ad cacheNativeIcon returns true without a request, so the creative
        // image alone decides the result.
        if (!(cacheCreativeImage && cacheNativeImage)) {
            return false;
        }

        Log.i("TAPDAQ", "Ad image was cached successfully. creativeId=" + ad.getCreative().getCreativeId());
        return true;
    }

    private boolean cacheCreativeImage(Creative creative) {
        String imageUrl = creative.getImageUrl();
        Bitmap image = HttpClient.getInstance(Tapdaq.tapdaq().getContext()).executeSyncImageGET(imageUrl);

        // A null bitmap is the only failure signal checked; nothing is cached for this URL then.
        if (image == null) {
            Log.e("TAPDAQ", "Caching of creative image failed. creativeId=" + creative.getCreativeId());
            return false;
        }

        Tapdaq.tapdaq().cacheImage(imageUrl, image);
        return true;
    }

    /**
     * Returns true for any ad that is not a NativeAd, so only native ads need an icon to succeed.
     */
    private boolean cacheNativeIcon(AbstractAdvert ad) {
        if (ad instanceof NativeAd) {
            NativeAd nativeAd = (NativeAd) ad;
            String iconUrl = nativeAd.getIconUrl();
            Bitmap nativeIcon = HttpClient.getInstance(Tapdaq.tapdaq().getContext()).executeSyncImageGET(iconUrl);

            if (nativeIcon == null) {
                Log.e("TAPDAQ", "Caching of icon and hence the native ad failed. creativeId=" + nativeAd.getCreative().getCreativeId());
                return false;
            }

            Tapdaq.tapdaq().cacheImage(iconUrl, nativeIcon);
        }
        return true;
    }
}
