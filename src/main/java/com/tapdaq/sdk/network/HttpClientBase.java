/*
 * Network contract the SDK codes against. The three asynchronous calls report a parsed JSONObject
 * or Bitmap to a handler's onSuccess, or the failure to onError. The three synchronous calls block
 * and return the result directly.
 */
package com.tapdaq.sdk.network;

import android.graphics.Bitmap;

import java.util.Map;

import org.json.JSONObject;

public interface HttpClientBase {
    void executeGET(final String url, final ResponseHandler handler);
    void executeImageGET(final String url, final ResponseImageHandler handler);
    void executePOST(final String url, final Map headers, final JSONObject json, final ResponseHandler handler);
    /**
     * HttpClient returns null from the synchronous calls once its retries fail.
     */
    JSONObject executeSyncGET(final String url, final Map headers);
    Bitmap executeSyncImageGET(String url);
    JSONObject executeSyncPOST(final String url, final Map headers, final JSONObject json);

    interface ResponseHandler {
        void onSuccess(JSONObject result);
        void onError(Exception result);
    }

    interface ResponseImageHandler {
        void onSuccess(Bitmap result);
        void onError(Exception result);
    }
}
