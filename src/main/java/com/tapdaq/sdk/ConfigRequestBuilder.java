package com.tapdaq.sdk;

import java.util.List;

import org.json.JSONObject;

/**
 * Builds the JSON bodies for the authentication request and the SDK init request.
 */
interface ConfigRequestBuilder
{
    JSONObject buildAuthRequest(String applicationId, String clientKey);
    JSONObject buildInitRequest(String applicationId, List creativeTypes, List tags, String clientKey, String advertisingId, String platformName);
}
