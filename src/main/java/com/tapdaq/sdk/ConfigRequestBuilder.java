package com.tapdaq.sdk;

import java.util.List;

import org.json.JSONObject;

/**
 * Asks the ad server for the queue ids of the creative types and for the ads of one queue.
 */
interface ConfigRequestBuilder
{
    JSONObject fetchAds(String appSecret, String queueId);
    JSONObject fetchQueueIds(String appSecret, List creativeTypes, List creativeTypesWithTags, String resolution, String countryCode, String osVersion);
}
