/*
 * Posts one analytics JSON body for each event kind and returns an HTTP-style status code.
 */
package com.tapdaq.sdk;

import org.json.JSONObject;

interface AnalyticsSender
{
    int sendBootup(JSONObject request);
    int sendImpression(JSONObject request);
    int sendClick(JSONObject request);
}
