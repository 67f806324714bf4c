/*
 * Volley error callback for asynchronous image requests; it forwards the VolleyError straight to
 * the image handler, which must be non-null.
 */
package com.tapdaq.sdk.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ImageErrorListener implements Response.ErrorListener {

    final HttpClient client;
    final HttpClientBase.ResponseImageHandler handler;

    ImageErrorListener(HttpClient client, HttpClientBase.ResponseImageHandler responseHandler){
        this.client = client;
        this.handler = responseHandler;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        handler.onError(error);
    }
}
