/*
 * Header-carrying JSON request used by executeSyncGET. There a single RequestFuture is passed as
 * both the listener and the error listener, so the waiting thread gets either the result or the
 * failure.
 */
package com.tapdaq.sdk.network;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

class SyncGetRequest extends JsonObjectRequest{

    final HttpClient client;
    final Map headers;

    SyncGetRequest(HttpClient client, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map headers) {
        super(method, url, jsonRequest, listener, errorListener);
        this.client = client;
        this.headers = headers;
    }

    @Override
    public Map getHeaders() {
        // Volley calls this when it sends the request, so the caller's map becomes the request
        // headers.
        return headers;
    }
}
