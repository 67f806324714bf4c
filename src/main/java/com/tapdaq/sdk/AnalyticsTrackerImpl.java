/*
 * Builds the analytics JSON bodies for bootup, impression and click events from the init
 * parameters, the device build info and the advert. It hands each body to an HTTP sender and turns
 * the returned status into a boolean. Every body carries a Unix-seconds timestamp, the SDK
 * identifier and a nested user object holding device and screen data. All lookups read the init
 * parameters through the SDK singleton, so initialization must have stored them first.
 */
package com.tapdaq.sdk;

import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class AnalyticsTrackerImpl implements AnalyticsTracker
{
    private final AnalyticsSender sender;

    AnalyticsTrackerImpl()
    {
        this.sender = new HttpAnalyticsSender();
    }

    @Override
    public boolean trackBootup()
    {
        JSONObject request = new JSONObject();

        try
        {
            // Integer division drops the sub-second part, so this is whole seconds rather than
            // milliseconds.
            request.put("dateCreated", (System.currentTimeMillis() / 1000));
            request.put("firstBootup", Tapdaq.tapdaq().getInitParams().isFirstBootup());
            request.put("sdkIdentifier", "android-sdk_2.5.3");
            request.put("deviceUser", buildUserJson());
        }
        catch(JSONException e)
        {
            // A failed put is only logged, and the partly filled object is still sent.
            Log.e("ADKIT", "Something went wrong while creating bootUp JSON for analytics!", e);
        }

        return isSuccessResponse(sender.sendBootup(request));
    }

    @Override
    public boolean trackImpression(InterstitialCreativeAd ad)
    {
        JSONObject request = new JSONObject();

        try
        {
            putAdvertFields(ad, request);
        }
        catch(JSONException e)
        {
            Log.e("ADKIT", "Something went wrong while creating impression JSON for analytics!", e);
        }

        return isSuccessResponse(sender.sendImpression(request));
    }

    @Override
    public boolean trackClick(RandomIdCreativeAd ad)
    {
        JSONObject request = new JSONObject();

        try
        {
            putAdvertFields(ad, request);
            // Click events add the advert's unique id on top of the shared advert fields.
            request.put("clickId", ad.getUniqueId());
        }
        catch(JSONException e)
        {
            Log.e("ADKIT", "Something went wrong while creating click JSON for analytics!", e);
        }

        return isSuccessResponse(sender.sendClick(request));
    }

    /**
     * Shared by impressions and clicks. subscriptionId is added only when the advert reports
     * having one.
     */
    private void putAdvertFields(Advert ad, JSONObject request) throws JSONException
    {
        request.put("advertiserId", ad.getApplicationId());
        request.put("targetingId", ad.getTargetingId());
        request.put("dateCreated", (System.currentTimeMillis() / 1000));
        request.put("creativeId", ad.getCreativeId());
        request.put("sdkIdentifier", "android-sdk_2.5.3");
        request.put("advertAspectRatio", buildAspectRatioJson(ad));
        request.put("deviceUser", buildUserJson());

        if (ad.hasSubscriptionId()){
            request.put("subscriptionId", ad.getSubscriptionId());
        }
    }

    private JSONObject buildUserJson() throws JSONException
    {
        JSONObject userJson = new JSONObject();

        userJson.put("identifier", Tapdaq.tapdaq().getInitParams().getAdvertisingId());
        // The country is lower-cased, so "GB" becomes "gb".
        userJson.put("country", Tapdaq.tapdaq().getInitParams().getCountry().toLowerCase());
        userJson.put("locale", Tapdaq.tapdaq().getInitParams().getLocale());
        userJson.put("device", buildDeviceJson());

        return userJson;
    }

    private JSONObject buildDeviceJson() throws JSONException
    {
        JSONObject deviceJson = new JSONObject();

        // Manufacturer and model are joined with a hyphen.
        deviceJson.put("deviceModel", Build.MANUFACTURER + "-" + Build.MODEL);
        deviceJson.put("operatingSystem", "android");
        deviceJson.put("operatingSystemVersion", Tapdaq.tapdaq().getInitParams().getOsVersion());
        // The "aspectRatio" entry holds the screen size divided by the GCD of its height and
        // width, as computed at init.
        deviceJson.put("aspectRatio", buildScreenJson());
        deviceJson.put("resolution", Tapdaq.tapdaq().getInitParams().getResolution());

        return deviceJson;
    }

    private JSONObject buildScreenJson() throws JSONException
    {
        JSONObject screenJson = new JSONObject();

        screenJson.put("height", Tapdaq.tapdaq().getInitParams().getScaledHeight());
        screenJson.put("width", Tapdaq.tapdaq().getInitParams().getScaledWidth());

        return screenJson;
    }

    private JSONObject buildAspectRatioJson(Advert ad) throws JSONException
    {
        JSONObject aspectRatioJson = new JSONObject();

        aspectRatioJson.put("height", CreativeDimensions.getWidthUnits(ad.getCreativeType()));
        aspectRatioJson.put("width", CreativeDimensions.getHeightUnits(ad.getCreativeType()));

        return aspectRatioJson;
    }

    private boolean isSuccessResponse(int responseCode)
    {
        // Any 2xx code counts as success: 204 passes, while 0 or 301 fails and is logged as a
        // warning.
        boolean isSuccessResponse = 200 <= responseCode && 299 >= responseCode;

        if(!isSuccessResponse)
        {
            Log.w("ADKIT", "Analytics http response code: " + responseCode);
        }

        return isSuccessResponse;
    }
}
