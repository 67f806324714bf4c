/*
 * A JsonObjectRequest that also records the HTTP status of the response it parses, so callers can
 * tell a 2xx reply apart even after body parsing fails.
 */
package com.tapdaq.sdk.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class TDJsonRequest extends JsonObjectRequest {

    private int statusCode;

    public TDJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Stored before the body is parsed, so the status is known even when parsing fails; it
        // stays 0 if no response arrives.
        statusCode = response.statusCode;
        return super.parseNetworkResponse(response);
    }

    public int getStatusCode() {
        return statusCode;
    }

}
