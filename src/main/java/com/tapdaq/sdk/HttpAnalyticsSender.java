/*
 * Sends analytics JSON by synchronous POST to the test or live base URL plus an event path, using
 * Basic auth built from the application id and client key. The config's test flag is read on every
 * call to choose the base URL.
 */
package com.tapdaq.sdk;

import android.util.Base64;

import com.tapdaq.sdk.network.HttpClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class HttpAnalyticsSender implements AnalyticsSender
{
    @Override
    public int sendBootup(JSONObject request)
    {
        String url = getBaseUrl() + AnalyticsEndpoint.BOOTUP;
        return postJson(getAuthCredentials(), url, request);
    }

    @Override
    public int sendImpression(JSONObject request)
    {
        String url = getBaseUrl() + AnalyticsEndpoint.IMPRESSION;
        return postJson(getAuthCredentials(), url, request);
    }

    @Override
    public int sendClick(JSONObject request)
    {
        String url = getBaseUrl() + AnalyticsEndpoint.CLICK;
        return postJson(getAuthCredentials(), url, request);
    }

    private int postJson(String authCredentials, String url, JSONObject request)
    {
        // Encoded with NO_WRAP so the header value stays on one line.
        String authCredentialsBase64 = new String(Base64.encode(authCredentials.getBytes(), Base64.NO_WRAP));

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + authCredentialsBase64);
        headers.put("sdkIdentifier", "android-sdk_2.5.3");

        // The POST is synchronous and runs on the caller's thread, which blocks until it returns.
        Object response = HttpClient.getInstance(Tapdaq.tapdaq().getContext()).executeSyncPOST(url, headers, request);

        // Any non-null response maps to 200 and null maps to 0, so callers only ever see these two
        // codes.
        if(response != null)
        {
            return 200;
        }
        else
        {
            return 0;
        }
    }

    private String getAuthCredentials()
    {
        // Credentials take the form applicationId:clientKey and are Base64-encoded in postJson.
        return Tapdaq.tapdaq().getInitParams().getApplicationId() + ":" + Tapdaq.tapdaq().getInitParams().getClientKey();
    }

    private String getBaseUrl()
    {
        if(Tapdaq.tapdaq().getConfig().getTestAdvertsEnabled())
        {
            return AnalyticsEndpoint.BASE_URL_TEST.toString();
        }

        return AnalyticsEndpoint.BASE_URL.toString();
    }
}
