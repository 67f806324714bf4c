/*
 * Records one analytics event, then tries to send every stored event, this one included, through
 * the analytics tracker. Click events go to trackClick and impression events to trackImpression.
 * Those that report success are removed from the store, and the rest stay for the next run.
 */
package com.tapdaq.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

class AnalyticsSendTask implements Runnable {

    private final AnalyticsTracker tracker = new AnalyticsTrackerImpl();

    private final Advert event;
    private final Context context;

    AnalyticsSendTask(Advert event, Context context) {
        this.event = event;
        this.context = context;
    }

    @Override
    public void run(){

        List<Advert> eventsSent = new ArrayList<>();

        AnalyticsEventStore eventStore = Tapdaq.tapdaq().getAnalyticsEventStore();
        //Add event to pending events.
        eventStore.addEvent(event, context);
        ConcurrentLinkedQueue<Advert> eventsToSend = eventStore.getEvents(context);
        //Iterate through all events.
        boolean success;
        // Events are sent one at a time in queue order; a failure does not stop the loop, so later
        // events still get their attempt.
        for(Advert pendingEvent: eventsToSend){
            if (pendingEvent instanceof RandomIdCreativeAd) {
                success = tracker.trackClick((RandomIdCreativeAd) pendingEvent);
            }
            else if (pendingEvent instanceof InterstitialCreativeAd){
                success = tracker.trackImpression((InterstitialCreativeAd) pendingEvent);
            }
            else {
                Log.w("TAPDAQ", "Something really weird is going on with analytics...");
                success = false;
            }

            if (success){
                Log.i("TAPDAQ", String.format("Successfully sent %s for creativeId=%s", pendingEvent.getClass().getCanonicalName(), pendingEvent.getCreativeId()));
                eventsSent.add(pendingEvent);
            }
            else {
                Log.i("TAPDAQ", String.format("Failed to send %s for creativeId=%s. Will retry later.", pendingEvent.getClass().getCanonicalName(), pendingEvent.getCreativeId()));
            }
        }

        // Removal happens once after the loop, so a single rewrite of storage covers every sent
        // event.
        eventStore.removeEvents(eventsSent, context);
        Tapdaq.tapdaq().onAnalyticsSent();
    }

}
