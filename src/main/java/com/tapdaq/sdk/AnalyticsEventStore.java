/*
 * Holds unsent click and impression events in a shared in-memory queue and mirrors it to two
 * SharedPreferences strings. The queue is loaded from storage on first access through getEvents.
 * Every add or remove rewrites both stored strings from the whole queue. Records are separated by
 * ':' and their five fields by ';'.
 */
package com.tapdaq.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

class AnalyticsEventStore {

    private ConcurrentLinkedQueue<Advert> events;

    private TapdaqHelper prefsProvider = new TapdaqHelper();

    ConcurrentLinkedQueue<Advert> getEvents(Context context){
        // Storage is read only once; later calls return the in-memory queue, which from then on is
        // what persistEvents writes back.
        if(events == null) {
            events = new ConcurrentLinkedQueue<Advert>();
            SharedPreferences preferences = prefsProvider.getPreferences(context);
            loadEvents(preferences.getString("unsentImpressionData", null), AnalyticsType.IMPRESSION);
            loadEvents(preferences.getString("unsentClickData", null), AnalyticsType.CLICK);
        }
        return events;
    }

    void addEvent(Advert event, Context context){
        getEvents(context);
        events.add(event);
        persistEvents(context);
    }

    void removeEvents(List<Advert> eventsToRemove, Context context){
        getEvents(context);
        events.removeAll(eventsToRemove);
        persistEvents(context);
    }

    private void loadEvents(String data, AnalyticsType type){
        // Missing or empty data adds nothing. Fields are passed to the constructor by position, in
        // the order serializeEvents writes them, and the text "null" in the third field becomes a
        // real null.
        if (data != null && !data.isEmpty()){
            String[] array = data.split(":");
            for(String line : array) {
                String[] values = line.split(";");
                if(values.length > 3){
                    if (type == AnalyticsType.IMPRESSION){
                        InterstitialCreativeAd event = new InterstitialCreativeAd(
                                values[0],
                                values[1],
                                values[2].equals("null") ? null : values[2],
                                values[3],
                                CreativeType.valueOf(values[4]));

                        events.add(event);
                    }else if (type == AnalyticsType.CLICK){
                        RandomIdCreativeAd event = new RandomIdCreativeAd(
                                values[0],
                                values[1],
                                values[2].equals("null") ? null : values[2],
                                values[3],
                                CreativeType.valueOf(values[4]));

                        events.add(event);
                    }
                    else{
                        Log.e("TAPDAQ", "Something weird is going on... I don't recognize the analytics type.");
                    }
                }
                else{
                    // Records with three or fewer fields are logged and skipped.
                    Log.e("TAPDAQ", "Data Array incomplete");
                }
            }
        }
    }

    private String serializeEvents(AnalyticsType type){
        StringBuilder sb = new StringBuilder();
        for(Advert event : events){
            // Only events whose class is exactly the type's class are written, so an instance of a
            // subclass matches neither type. A null subscription id is written as the text null by
            // StringBuilder.
            if (type.getEventClass() == event.getClass()) {
                sb.append(event.getApplicationId());
                sb.append(";");
                sb.append(event.getTargetingId());
                sb.append(";");
                sb.append(event.getSubscriptionId());
                sb.append(";");
                sb.append(event.getCreativeId());
                sb.append(";");
                sb.append(event.getCreativeType());
                sb.append(":");
            }
        }
        // The trailing ':' is removed, so two events give "r1:r2" and none gives an empty string.
        if (sb.length() != 0) {
            int index = sb.lastIndexOf(":");
            sb.deleteCharAt(index);
        }
        return sb.toString();
    }

    private void persistEvents(Context context){
        SharedPreferences preferences = prefsProvider.getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        String clickAppIdObjects = serializeEvents(AnalyticsType.CLICK);
        editor.putString("unsentClickData", clickAppIdObjects);
        String impressionAppIdObjects = serializeEvents(AnalyticsType.IMPRESSION);
        editor.putString("unsentImpressionData", impressionAppIdObjects);
        // apply writes asynchronously; both keys are replaced together in one edit.
        editor.apply();
    }
}
