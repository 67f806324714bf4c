/*
 * Volley success callback for asynchronous GET requests; it logs the response body and passes the
 * JSONObject on to the caller's handler, skipping it when the handler is null.
 */
package com.tapdaq.sdk.network;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

class GetSuccessListener implements Response.Listener {

    final HttpClient client;
    final HttpClientBase.ResponseHandler handler;

    GetSuccessListener(HttpClient client, HttpClientBase.ResponseHandler responseHandler){
        this.client = client;
        this.handler = responseHandler;
    }

    public void handleSuccess(JSONObject response){
        Log.d("TAPDAQ", "Success");
        Log.d("TAPDAQ", response.toString());
        if(handler != null){
            handler.onSuccess(response);
        }
    }

    @Override
    public void onResponse(Object response) {
        // The cast holds because this listener is attached to a JsonObjectRequest.
        handleSuccess((JSONObject) response);
    }
}
