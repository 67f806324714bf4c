/*
 * Pairs each analytics kind with the event class that AnalyticsEventStore matches exactly when
 * saving it.
 */
package com.tapdaq.sdk;

enum AnalyticsType {
    CLICK(RandomIdCreativeAd.class),
    IMPRESSION(InterstitialCreativeAd.class);

    private Class eventClass;

    AnalyticsType(Class eventClass){
        this.eventClass = eventClass;
    }

    Class getEventClass() {
        return eventClass;
    }
}
