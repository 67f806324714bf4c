/*
 * Holds the server base URLs, endpoint paths, query parameter names and the fixed OS value.
 * toString returns the raw string, so a constant yields its text when concatenated or formatted.
 */
package com.tapdaq.sdk;

enum ApiConstants {
    BASE("https://ads.adserver.example/v2"),
    TEST_BASE("http://test-ads.adserver.example/v2"),
    URL_FETCH_QUEUE_IDS("/launch"),
    URL_FETCH_ADS("/ads"),
    PARAM_IDFA("idfa"),
    PARAM_COUNTRY("country"),
    PARAM_OS("operatingSystem"),
    PARAM_OS_VERSION("operatingSystemVersion"),
    PARAM_RESOLUTION("resolution"),
    PARAM_CREATIVE_TYPES("creativeTypesWithTags"),
    PARAM_QUEUE_ID("queueId"),
    VALUE_OS("android");


    private final String value;

    ApiConstants(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
