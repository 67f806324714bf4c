/*
 * Two base URLs, one for test and one for live, and three path suffixes. toString returns the raw
 * string, so concatenating a base and a path gives a full endpoint URL.
 */
package com.tapdaq.sdk;

enum AnalyticsEndpoint
{
    BASE_URL("https://ads.adkit.example/v2/analytics"),
    BASE_URL_TEST("http://test-ads.adkit.example/v2/analytics"),
    BOOTUP("/bootup"),
    CLICK("/click"),
    IMPRESSION("/impression");

    private final String path;

    AnalyticsEndpoint(String path)
    {
        this.path = path;
    }

    @Override
    public String toString()
    {
        return this.path;
    }
}
