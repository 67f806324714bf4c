/*
 * Volley error callback for asynchronous GET requests; it logs the failure and passes the
 * VolleyError on to the caller's handler, or skips it when no handler was given.
 */
package com.tapdaq.sdk.network;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class GetErrorListener implements Response.ErrorListener {

    final HttpClient client;
    final HttpClientBase.ResponseHandler handler;

    GetErrorListener(HttpClient client, HttpClientBase.ResponseHandler responseHandler){
        this.client = client;
        this.handler = responseHandler;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("TAPDAQ", "FAILED");
        if(handler != null){
            handler.onError(error);
        }
    }
}
