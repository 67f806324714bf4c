/*
 * Header-carrying POST used by executeSyncPOST. Extending TDJsonRequest lets HttpClient read the
 * HTTP status even when the body fails to parse.
 */
package com.tapdaq.sdk.network;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

class SyncPostRequest extends TDJsonRequest {

    final HttpClient client;
    final Map headers;

    SyncPostRequest(HttpClient client, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map headers) {
        super(method, url, jsonRequest, listener, errorListener);
        this.client = client;
        this.headers = headers;
    }

    @Override
    public Map getHeaders() {
        return headers;
    }
}
