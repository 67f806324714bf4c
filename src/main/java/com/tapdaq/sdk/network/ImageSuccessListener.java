/*
 * Volley success callback for asynchronous image requests; it casts the response to Bitmap and
 * hands it to the image handler, which must be non-null.
 */
package com.tapdaq.sdk.network;

import android.graphics.Bitmap;

import com.android.volley.Response;

class ImageSuccessListener implements Response.Listener {

    final HttpClient client;
    final HttpClientBase.ResponseImageHandler handler;

    ImageSuccessListener(HttpClient client, HttpClientBase.ResponseImageHandler responseHandler){
        this.client = client;
        this.handler = responseHandler;
    }

    public void handleSuccess(Bitmap response){
        handler.onSuccess(response);
    }

    @Override
    public void onResponse(Object response) {
        // The cast holds because this listener is attached to an ImageRequest, whose responses are
        // Bitmaps.
        handleSuccess((Bitmap) response);
    }
}
