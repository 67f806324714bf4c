/*
 * Keeps the SDK's ad queues, one per creative type, in step with the server, and turns a queue's
 * server JSON into ad objects. start fetches one queue id per supported creative type and then
 * edits the map from Tapdaq.tapdaq().getAdQueues() in a fixed order. It drops types the server no
 * longer lists, adds queues for new types, sets changed ids and refreshes those queues, and
 * finally writes the ids to SharedPreferences. getAds fetches one queue's JSON by id and parses
 * each advert into a NativeAd or a StandardAd. Each server call is keyed by the application id and
 * client key from the init params.
 */
package com.tapdaq.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdQueueManager implements AdProvider {
    /**
     * Client for both server calls: fetchQueueIds during start and fetchAds during getAds.
     */
    private final ConfigRequestBuilder api;

    AdQueueManager() {
        api = new AdRequestClient();
    }

    /**
     * Returns an empty list when the queue id is null or the fetch gives nothing back, and returns
     * null when the fetched JSON can't be parsed into ads.
     */
    @Override
    public List getAds(String queueId) {
        JSONObject json = fetchQueueJson(queueId);
        if (json == null) {
            Log.e("TAPDAQ", "Failed to fetch ad queue from server! queueId=" + queueId);
            return new ArrayList();
        }

        return parseAds(json, queueId);
    }

    @Override
    public void start(Context applicationContext) {
        Map<CreativeType, String> fetchedIds = fetchQueueIds();
        // Null means the server fetch failed, so the queues and stored prefs are left as they
        // were. An empty map, returned when there are no supported types, is not null, so the
        // steps below run and remove every queue.
        if (fetchedIds == null) return;
        Log.i("TAPDAQ", "Updating queue ids to matched the fetched ones.");

        //Get our current queues
        Map<CreativeType, AdQueue> queues = Tapdaq.tapdaq().getAdQueues();

        //Remove queues that were deleted on the server
        removeStaleQueues(queues, fetchedIds);

        //Add new queues, without the ads (will be filled in next)
        addMissingQueues(queues, fetchedIds);

        //Update queues that don't have the same ids as on the server
        refreshQueues(queues, fetchedIds);

        Log.i("TAPDAQ", "Writing queue ids to shared preferences.");

        //Save queue ids to prefs
        saveQueueIds(queues, applicationContext);

        Log.i("TAPDAQ", "Done updating queue ids.");
    }


    /**
     * Skips the server call when no creative types are configured. Otherwise it returns the
     * server's map, or null if the fetch or the parse fails.
     */
    @Nullable
    private Map<CreativeType, String> fetchQueueIds() {
        List supportedTypes = Tapdaq.tapdaq().getConfig().getCreativeTypes();
        if (supportedTypes == null || supportedTypes.isEmpty()) {
            Log.w("TAPDAQ", "Missing supported creative types - this means there will be no queue ids and no ads.");
            return Collections.emptyMap();
        }

        return fetchQueueIdsFromServer();
    }

    @Nullable
    private Map<CreativeType, String> fetchQueueIdsFromServer() {
        // Sends the queue key, the creative types (plain and with tags), and the device
        // resolution, country and OS version taken from the init params.
        JSONObject initResult = api.fetchQueueIds(buildQueueKey(), Tapdaq.tapdaq().getConfig().getCreativeTypes(), Tapdaq.tapdaq().getConfig().getSupportedTypesWithTags(), Tapdaq.tapdaq().getInitParams().getResolution(),Tapdaq.tapdaq().getInitParams().getCountry(), Tapdaq.tapdaq().getInitParams().getOsVersion());
        if(!NullCheck.checkNotNull(initResult, "Failed to fetch queue ids from server")) {
            return null;
        }

        try {
            // A reply without a "queueIdList" array throws JSONException here and ends in null.
            JSONArray queueIdsJson = initResult.getJSONArray("queueIdList");
            Log.i("TAPDAQ", "Fetched " + queueIdsJson.length() + " queueIds from the server");
            return parseQueueIds(queueIdsJson);
        } catch (JSONException e) {
            Log.e("TAPDAQ", "Couldn't convert fetched queue ids to JSON!", e);
            return null;
        }
    }

    private void removeStaleQueues(Map<CreativeType, AdQueue> queues, Map<CreativeType, String> fetchedIds) {
        // Loops over a copy of the keys, so removing entries doesn't disturb the loop.
        for (CreativeType type : new ArrayList<>(queues.keySet())) {
            if (!fetchedIds.containsKey(type)) {
                queues.remove(type);
            }
        }
    }

    private void addMissingQueues(Map<CreativeType, AdQueue> queues, Map<CreativeType, String> fetchedIds) {
        for (CreativeType type : fetchedIds.keySet()) {
            if (!queues.containsKey(type)) {
                // New queues start with no id; refreshQueues then sees a null old id, assigns the
                // fetched one and refreshes.
                queues.put(type, new AdQueue(type));
            }
        }
    }

    /**
     * Must run after addMissingQueues: queues.get(type) is dereferenced directly, so every fetched
     * type needs a queue by now.
     */
    private void refreshQueues(Map<CreativeType, AdQueue> queues, Map<CreativeType, String> fetchedIds) {
        for (CreativeType type : fetchedIds.keySet()) {
            AdQueue queue = queues.get(type);

            String newId = fetchedIds.get(type);
            String oldId = queue.getQueueId();

            // Refreshes only on a change. For example, old "q1" and new "q1" does nothing, while
            // old null or "q0" with new "q1" sets the id and refreshes the ads.
            if (oldId == null || !oldId.equals(newId)) {
                queue.setQueueId(newId);
                queue.refreshAds();
            }
        }
    }

    /**
     * Stores "TYPE:id" pairs joined by ';', using CreativeType's string form. Queues without an id
     * are left out. For two queues the result is "A:1;B:2", and with none it is "".
     */
    private void saveQueueIds(Map<CreativeType, AdQueue> queues, Context context) {
        SharedPreferences preferences = getPreferences(context);

        StringBuilder builder = new StringBuilder();
        for (CreativeType type : queues.keySet()) {
            String id = queues.get(type).getQueueId();
            if (id != null) {
                builder.append(type).append(":").append(id).append(";");
            }
        }

        if (builder.length() != 0) {
            // Removes only the trailing separator; for example, "A:1;B:2;" becomes "A:1;B:2".
            builder.deleteCharAt(builder.lastIndexOf(";"));
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("queueIds", builder.toString());
        // apply writes to disk in the background, so start returns without waiting for the write.
        editor.apply();
    }

    private SharedPreferences getPreferences(Context context) {
        // Test mode uses its own prefs file, so test and live queue ids are stored apart.
        if (Tapdaq.tapdaq().getConfig().getTestAdvertsEnabled()) {
            return context.getSharedPreferences("tapdaq_test", Context.MODE_PRIVATE);
        } else {
            return context.getSharedPreferences("tapdaq", Context.MODE_PRIVATE);
        }
    }

    /**
     * Where the server lists a creative type more than once, the first id wins and later ones are
     * ignored. A missing "creativeType" or "queueId" throws JSONException.
     */
    private Map<CreativeType, String> parseQueueIds(JSONArray queueIdsJson) throws JSONException {
        Map<CreativeType, String> queueIds = new HashMap();
        for (int i = 0; i < queueIdsJson.length(); i++) {
            JSONObject queueIdObject = queueIdsJson.getJSONObject(i);

            CreativeType creativeType = CreativeType.fromString(queueIdObject.getString("creativeType"));
            String queueId = queueIdObject.getString("queueId");
            if (!queueIds.containsKey(creativeType)) {
                queueIds.put(creativeType, queueId);
            }
        }

        return queueIds;
    }

    /**
     * An advert with a "metadata" object becomes a NativeAd; any other advert becomes a
     * StandardAd. No "adverts" key gives an empty list. A JSONException in any advert returns
     * null, and the ads already parsed are dropped.
     */
    private List parseAds(JSONObject queue, String queueId) {
        List ads = new ArrayList();

        try {
            if (queue.has("adverts")) {
                JSONArray adverts = queue.getJSONArray("adverts");
                for (int i = 0; i < adverts.length(); i++) {
                    JSONObject advertJson = adverts.getJSONObject(i);
                    if (advertJson.has("metadata")) {
                        ads.add(parseNativeAd(advertJson));
                    } else {
                        ads.add(parseAd(advertJson));
                    }
                }
            } else {
                Log.i("TAPDAQ", "No ads found for queueId=" + queueId);
            }

            return ads;
        } catch (JSONException e) {
            Log.e("TAPDAQ", "Could not convert json queues to ads! queueId=" + queueId, e);
        }

        return null;
    }

    /**
     * appId, targetingId, storeId, creativeId and imageUrl are required and throw JSONException
     * when absent. Optional fields become null, an empty customUrl is treated as absent, and
     * isBlockingInstalledApp defaults to false.
     */
    private StandardAd parseAd(JSONObject object) throws JSONException {
        StandardAd ad = new StandardAd(
                object.getString("appId"),
                object.has("subscriptionId") ? object.getString("subscriptionId") : null,
                object.getString("targetingId"),
                object.getString("storeId"),
                object.has("customUrl") && !object.getString("customUrl").isEmpty() ? object.getString("customUrl") : null,
                object.has("isBlockingInstalledApp") && object.getBoolean("isBlockingInstalledApp"),
                object.has("frequencyCap") ? object.getInt("frequencyCap") : null,
                object.has("frequencyCapDurationInDays") ? object.getInt("frequencyCapDurationInDays") : null,
                object.has("placementTags") ? object.getJSONArray("placementTags").toString().replace("},{", " ,").split(" ") : null);
        ad.setCreative(new Creative(object.getString("creativeId"), object.getString("imageUrl")));
        return ad;
    }

    private NativeAd parseNativeAd(JSONObject object) throws JSONException {
        // Reads the metadata object; here iconUrl is the only required field, and every other
        // metadata field becomes null when absent.
        JSONObject objectMetaData = object.getJSONObject("metadata");
        NativeAd ad = new NativeAd(
                object.getString("appId"),
                object.has("subscriptionId") ? object.getString("subscriptionId") : null,
                object.getString("targetingId"),
                object.getString("storeId"),
                object.has("customUrl") && !object.getString("customUrl").isEmpty() ? object.getString("customUrl") : null,
                object.has("isBlockingInstalledApp") && object.getBoolean("isBlockingInstalledApp"),
                object.has("frequencyCap") ? object.getInt("frequencyCap") : null,
                object.has("frequencyCapDurationInDays") ? object.getInt("frequencyCapDurationInDays") : null,
                object.has("placementTags") ? object.getJSONArray("placementTags").toString().replace("},{", " ,").split(" ") : null,
                objectMetaData.getString("iconUrl"),
                objectMetaData.has("appName") ? objectMetaData.getString("appName") : null,
                objectMetaData.has("description")  ? objectMetaData.getString("description") : null,
                objectMetaData.has("ageRating") ? objectMetaData.getString("ageRating") : null,
                objectMetaData.has("appSize") ? objectMetaData.getString("appSize") : null,
                objectMetaData.has("averageReview") ? objectMetaData.getString("averageReview") : null,
                objectMetaData.has("totalReviews")  ? objectMetaData.getString("totalReviews") : null,
                objectMetaData.has("category") ? objectMetaData.getString("category") : null,
                objectMetaData.has("appVersion") ? objectMetaData.getString("appVersion") : null,
                objectMetaData.has("price") ? objectMetaData.getString("price") : null,
                objectMetaData.has("currency") ? objectMetaData.getString("currency") : null,
                objectMetaData.has("developerName") ? objectMetaData.getString("developerName") : null,
                objectMetaData.has("ctaText") ? objectMetaData.getString("ctaText") : null);

        ad.setCreative(new Creative(object.getString("creativeId"), object.getString("imageUrl")));
        return ad;
    }

    @Nullable
    private JSONObject fetchQueueJson(String queueId) {
        // A null id makes no request; getAds then logs and returns an empty list.
        if (queueId == null) return null;
        return api.fetchAds(buildQueueKey(), queueId);
    }

    private String buildQueueKey() {
        // Produces "applicationId:clientKey"; the same key is sent with both the queue-id call and
        // the ads call.
        return Tapdaq.tapdaq().getInitParams().getApplicationId() + ":" + Tapdaq.tapdaq().getInitParams().getClientKey();
    }
}
