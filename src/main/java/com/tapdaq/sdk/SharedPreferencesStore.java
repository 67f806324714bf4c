/*
 * Persists SDK config, session and targeting state in one SharedPreferences file, picked at
 * construction by the test-adverts flag so test and live data stay apart. Lists are flattened into
 * ';' separated strings and read back by splitting. Each display tracker gets its own key, made of
 * a fixed prefix and its tracking key. The getters return null when nothing has been saved, and
 * getTargeting also deletes trackers whose expiration has passed.
 */
package com.tapdaq.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class SharedPreferencesStore implements SdkStore {

    private SharedPreferences preferences;

    SharedPreferencesStore(Context context) {

        // The config is read once here, so changing the test flag later does not switch the file
        // this instance uses.
        boolean isTestEnv = Tapdaq.tapdaq().getConfig().getTestAdvertsEnabled();

        if (isTestEnv) {
            preferences = context.getSharedPreferences("tapdaq_test", Context.MODE_PRIVATE);
        }
        else {
            preferences = context.getSharedPreferences("tapdaq", Context.MODE_PRIVATE);
        }
    }

    @Override
    public Boolean isInitialized()
    {
        // Initialization is judged by the three keys saveSession writes, not by the
        // hasBeenInitialized flag.
        if(preferences.contains("applicationId") &&
                preferences.contains("clientKey") &&
                preferences.contains("idfa")){
            Log.i("TAPDAQ", "Tapdaq has previously been initialized on this device.");
            return true;
        }
        Log.e("TAPDAQ", "Tapdaq has not previously been initialized on this device.");
        return false;
    }

    @Override
    public Map getQueueIds()
    {
        String string = preferences.getString("queueIds", null);
        // A missing or empty value gives null. Otherwise entries are ';' separated, each in the
        // form type:id, and become a map from CreativeType to a new AdQueue carrying that id.
        if (string != null && !string.isEmpty())
        {
            String[] array = string.split(";");
            return parseQueueIds(array);
        }
        return null;
    }

    @Override
    public void saveConfig(TapdaqConfig config)
    {
        SharedPreferences.Editor editor = preferences.edit();
        // The same flag is set by saveSession; getSession returns null until it is set, and
        // getConfig until the creative types below are saved too.
        editor.putBoolean("hasBeenInitialized", true);
        editor.putInt("frequencyCap", config.getFrequencyCap());
        editor.putInt("frequencyCapDurationInDays", config.getFrequencyCapDurationInDays());
        editor.putInt("maxNumberCache", config.getMaxNumberOfCachedAdverts());
        editor.putBoolean("isBlockingIDFA", config.getBlockingIDFAs());
        // Each creative type is written by its toString and read back by CreativeType.fromString
        // in parseCreativeTypes, so the two must agree.
        editor.putString("supportedCreativeTypes", joinObjects(config.getCreativeTypes()));
        editor.apply();
    }

    @Override
    public void saveTargeting(TrackingManager trackingManager)
    {
        SharedPreferences.Editor editor = preferences.edit();
        // Blocked targeting ids are written only when the manager reports itself initialized; they
        // are joined with ';' and split back by getBlockedTargetingIds.
        if (trackingManager.getInitialized()){
            editor.putString("blockedTargetingIds", joinStrings(trackingManager.getTargetingIds()));
            trackingManager.setInitialized(true);
        }
        // Only the tracking keys popped since the last save are written, each under the prefix
        // followed by that key (creative id and subscription id).
        List<String> trackedIds = trackingManager.popTrackedIds();
        for (String trackingKey: trackedIds) {
            DisplayTracker subscriptionTracker = trackingManager.getDisplayTracker(trackingKey);
            // Each value has four fields, cap;days;count;expirationMillis, which getFrequencyCaps
            // reads back in the same order.
            editor.putString("subscriptionFrequencyCapData" + trackingKey, formatFrequencyCap(subscriptionTracker));
        }
        editor.apply();
    }

    @Override
    public void saveSession(InitParams params) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("hasBeenInitialized", true);
        editor.putString("applicationId", params.getApplicationId());
        editor.putString("clientKey", params.getClientKey());
        editor.putString("idfa", params.getAdvertisingId());
        editor.putString("resolution", params.getResolution());
        editor.putString("country", params.getCountry());
        editor.putString("locale", params.getLocale());
        editor.putString("androidVersion", params.getOsVersion());
        // The expiration is stored as epoch milliseconds and must not be null here.
        editor.putLong("frequencyCapExpiration", params.getFrequencyCapExpiration().getTime());
        editor.putBoolean("isSlim", params.isSlim());
        editor.apply();
    }

    @Override
    public TapdaqConfig getConfig()
    {
        Boolean hasBeenInitialized = preferences.getBoolean("hasBeenInitialized", false);
        // saveSession sets the flag too, so a config counts as stored only with its creative types.
        if(!hasBeenInitialized || !preferences.contains("supportedCreativeTypes")){
            return null;
        }
        String supportedCreativeTypes = preferences.getString("supportedCreativeTypes", null);
        Integer maxNumberOfCachedAdverts = preferences.getInt("maxNumberCache", 0);
        Boolean blockedIdfas = preferences.getBoolean("isBlockingIDFA", false);
        Integer frequencyCapLimit = preferences.getInt("frequencyCap", 0);
        Integer frequencyCapDurationInDays = preferences.getInt("frequencyCapDurationInDays", 0);
        Boolean testAdvertsEnabled = preferences.getBoolean("testModeEnabled", false);

        return new TapdaqConfig()
                .withCreativeTypesSupport(parseCreativeTypes(supportedCreativeTypes))
                .withMaxNumberOfCachedAdverts(maxNumberOfCachedAdverts)
                .withIDFABlocking(blockedIdfas)
                .withFrequencyCapping(frequencyCapLimit, frequencyCapDurationInDays)
                .withTestAdvertsEnabled(testAdvertsEnabled);
    }

    @Override
    public InitParams getSession() {
        Boolean hasBeenInitialized = preferences.getBoolean("hasBeenInitialized", false);
        // Only the flag is checked, and saveConfig sets it too, so after saveConfig alone this
        // returns params built from nulls and defaults.
        if(!hasBeenInitialized){
            return null;
        }
        String appId = preferences.getString("applicationId", null);
        String clientKey = preferences.getString("clientKey", null);
        String idfa = preferences.getString("idfa", null);
        String resolution = preferences.getString("resolution", null);
        String country = preferences.getString("country", null);
        String locale = preferences.getString("locale", null);
        String osVersion = preferences.getString("androidVersion", null);
        // Keys absent from the file fall back to the defaults given here: 0 for the aspect ratio
        // values and the expiration, true for slim.
        Integer aspectRatioHeight = preferences.getInt("aspectRatioHeight", 0);
        Integer aspectRatioWidth = preferences.getInt("aspectRatioWidth", 0);
        Long expirationDate = preferences.getLong("frequencyCapExpiration", 0);
        Boolean slim = preferences.getBoolean("isSlim", true);

        return new InitParams(
                appId,
                clientKey,
                idfa,
                resolution,
                country,
                locale,
                osVersion,
                new Date(expirationDate),
                aspectRatioHeight,
                aspectRatioWidth,
                false,
                slim);
    }

    @Override
    public TrackingManager getTargeting() {
        // Blocked ids and trackers are loaded separately; loading the trackers also deletes
        // expired ones from storage.
        List<String> blockedIds = getBlockedTargetingIds();
        Map<String, DisplayTracker> trackers = getFrequencyCaps();
        return new TrackingManager(blockedIds, trackers);
    }

    private Map<String, DisplayTracker> getFrequencyCaps(){
        Map<String, DisplayTracker> subscriptionFrequencyCaps = new ConcurrentHashMap<>();
        // getAll gives a snapshot of every key, which is filtered by the tracker prefix; removals
        // are gathered in one editor and applied once after the loop.
        Map<String,?> keys = preferences.getAll();
        String rawTrackerData;
        Date expirationDate;
        Date dateNow = new Date();
        SharedPreferences.Editor editor = preferences.edit();

        for (String key : keys.keySet()) {
            if (key.startsWith("subscriptionFrequencyCapData")){
                rawTrackerData = preferences.getString(key, "");
                String[] trackerData = rawTrackerData.split(";");
                // Values with fewer than four fields are skipped and left in storage. For example,
                // "3;7;2;<millis>" passes 3, 7 and 2 to the tracker in the order
                // formatFrequencyCap wrote them. If that expiration is already past, the key is
                // deleted instead and no tracker is returned.
                if(trackerData.length > 3){
                    expirationDate = new Date(Long.valueOf(trackerData[3]));
                    if (dateNow.after(expirationDate)){
                        editor.remove(key);
                        continue;
                    }
                    DisplayTracker subscriptionTracker = new DisplayTracker(
                            Integer.valueOf(trackerData[0]),
                            Integer.valueOf(trackerData[1]),
                            Integer.valueOf(trackerData[2]),
                            expirationDate);
                    // The map key is the tracking key, with the key prefix stripped.
                    subscriptionFrequencyCaps.put(key.replace("subscriptionFrequencyCapData", ""), subscriptionTracker);
                }
            }
        }
        editor.apply();
        return subscriptionFrequencyCaps;
    }

    private List<String> getBlockedTargetingIds(){
        String rawBlockedTargetingIds = preferences.getString("blockedTargetingIds", null);

        List<String> targetingIds;

        // Null or empty storage gives an empty list. The split result is copied into an ArrayList
        // because Arrays.asList is fixed-size, so the returned list can grow.
        if (rawBlockedTargetingIds != null && !rawBlockedTargetingIds.isEmpty()) {
            String[] array = rawBlockedTargetingIds.split(";");
            targetingIds = new ArrayList<>(Arrays.asList(array));
        }
        else
            targetingIds = new ArrayList<>();

        return targetingIds;
    }

    /**
     * Generate a ";" separated string of objects
     *
     * @return formatted string of objects
     */
    private String joinObjects(List objects){
        // Each element's toString is followed by ';' and the trailing ';' is removed: [A, B] gives
        // "A;B", an empty list gives an empty string, and a null element is written as null.
        StringBuilder sb = new StringBuilder();
        for(Object object : objects){
            sb.append(object);
            sb.append(";");
        }
        if (sb.length() != 0) {
            int index = sb.lastIndexOf(";");
            sb.deleteCharAt(index);
        }
        return sb.toString();
    }

    /**
     * Generate a ";" separated string of strings
     *
     * @return formatted string of strings
     */
    private String joinStrings(List<String> objects){
        // Same joining as joinObjects, for a list of strings.
        StringBuilder sb = new StringBuilder();
        for(String object : objects){
            sb.append(object);
            sb.append(";");
        }
        if (sb.length() != 0) {
            int index = sb.lastIndexOf(";");
            sb.deleteCharAt(index);
        }
        return sb.toString();
    }

    /**
     * Format a display tracker as a ";" separated string.
     */
    private String formatFrequencyCap(DisplayTracker tracker){
        // getExpiration must not be null; the expiration is written as epoch milliseconds.
        return tracker.getDisplayCap() + ";" + tracker.getDurationInDays()+ ";" + tracker.getDisplayCount()+ ";" + tracker.getExpiration().getTime();
    }

    private CreativeType[] parseCreativeTypes(String supportedCreativeTypes) {
        // String.split on an empty value returns one empty element, so an empty stored list still
        // yields a one-element array from CreativeType.fromString.
        String[] array = supportedCreativeTypes.split(";");
        CreativeType[] supported = new CreativeType[array.length];
        for (int i = 0; i < array.length; i++) {
            supported[i] = CreativeType.fromString(array[i]);
        }
        return supported;
    }

    private Map parseQueueIds(String[] queueIds){
        Map<CreativeType,AdQueue> creativeTypeIdMap = new HashMap<>();
        for (String queueId:queueIds){
            // Entries without a ':' are skipped. A type seen more than once keeps a single AdQueue
            // and the last id wins, so "T:a;T:b" leaves one queue with id b.
            String[] splitQueueId = queueId.split(":");
            if (splitQueueId.length > 1) {
                CreativeType type = CreativeType.fromString(splitQueueId[0]);
                String id = splitQueueId[1];
                if (!creativeTypeIdMap.containsKey(type)) {
                    creativeTypeIdMap.put(type, new AdQueue(type));
                }
                Log.i("TAPDAQ", "Stored queue id for " + type + " : " + id);
                creativeTypeIdMap.get(type).setQueueId(id);
            }
        }
        return creativeTypeIdMap;
    }

}
