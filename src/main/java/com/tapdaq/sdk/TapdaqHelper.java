/*
 * Collects the SDK's helper tasks: starting threads, showing interstitials on the main thread,
 * looking up the advertising id, and persisting impression counters, frequency-cap expiry and the
 * first-boot marker in shared preferences. Config, session and tracking records go through one
 * store that is created lazily and bound to the first Context passed in. The test-adverts flag
 * picks the preference file on each call, so the config must already be set before any of these
 * reads or writes.
 */
package com.tapdaq.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

class TapdaqHelper
{
    /**
     * Created on first use from the first Context supplied and reused for every later context.
     */
    private SdkStore settings;

    /**
     * The priority is set before start. newThread is package-visible, so the Thread it creates can
     * be replaced.
     */
    void startThread(Runnable task, int priority)
    {
        Thread thread = newThread(task);
        thread.setPriority(priority);
        thread.start();
    }

    boolean isInitialized(Context context)
    {
        return getSettings(context).isInitialized();
    }

    boolean areInitParamsValid(String applicationId, String clientKey, Context context)
    {
        // Evaluation short-circuits, so only the first missing value is reported.
        return NullCheck.checkNotNull(applicationId, "ApplicationId is missing!")
                && NullCheck.checkNotNull(clientKey, "ClientKey is missing!")
                && NullCheck.checkNotNull(context, "Context is missing!");
    }

    void showAd(Context context, StandardAd ad)
    {
        Runnable displayTask = createDisplayTask(context, ad);

        // The display task runs directly on the UI thread; from any other thread it is posted to
        // the main looper instead.
        if (isMainThread())
        {
            displayTask.run();
        }
        else
        {
            new Handler(Looper.getMainLooper()).post(displayTask);
        }
    }

    boolean isLandscape(Context context)
    {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public Map getSettingsMap(Context context)
    {
        return getSettings(context).getQueueIds();
    }

    private Runnable createDisplayTask(Context context, StandardAd ad)
    {
        return new AdDisplayTask(this, context, ad);
    }

    private boolean isMainThread()
    {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    Thread newThread(Runnable task)
    {
        return new Thread(task);
    }

    InterstitialDialog createInterstitialAd(Context context, StandardAd ad)
    {
        return new InterstitialDialog(context, ad);
    }

    @Nullable
    public String getAdvertisingId(Context context)
    {
        try
        {
            // A blocking call to Google Play services. Any Throwable is logged and turned into
            // null, which makes initialization stop.
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        }
        catch(Throwable e)
        {
            Log.e("ADKIT", "Something went wrong while getting advertisement id!", e);
            return null;
        }
    }

    TapdaqConfig getConfig(Context context)
    {
        return getSettings(context).getConfig();
    }

    InitParams getInitParams(Context context)
    {
        return getSettings(context).getSession();
    }

    public ConcurrentHashMap getImpressionCounters(Context context)
    {
        SharedPreferences sharedPreferences = getPreferences(context);
        ConcurrentHashMap<String, Integer> impressionCounters = new ConcurrentHashMap<>();

        Map<String, ?> allEntries = sharedPreferences.getAll();
        for(String key : allEntries.keySet())
        {
            if(key.contains("ImpressionCounter"))
            {
                // Keys look like ImpressionCounter;<adId>, and the second ';'-separated part
                // becomes the map key, so "ImpressionCounter;ad42" maps to "ad42". Each value is
                // cast to Integer.
                impressionCounters.put(key.split(";")[1], (Integer)allEntries.get(key));
            }
        }
        return impressionCounters;
    }

    public void clearImpressionCounters(Context context)
    {
        SharedPreferences sharedPreferences = getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Map<String, ?> allEntries = sharedPreferences.getAll();
        for(String key : allEntries.keySet())
        {
            if(key.contains("ImpressionCounter"))
            {
                // All removals are collected in one editor and applied asynchronously in a single
                // apply.
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public void setImpressionCounter(String adId, int times, Context context)
    {
        SharedPreferences sharedPreferences = getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("ImpressionCounter;" + adId, times);
        editor.apply();
    }

    Date getFrequencyCapExpiration(Context context)
    {
        SharedPreferences sharedPreferences = getPreferences(context);

        // A value of 0 means no expiry has been saved yet.
        Long expirationTimeInMilliSeconds = sharedPreferences.getLong("frequencyCapExpiration", 0);
        Integer durationInDays = sharedPreferences.getInt("frequencyCapDurationInDays", 0);

        if(expirationTimeInMilliSeconds == 0)
        {
            Date date = new Date();
            // With no saved expiry the result is now plus the stored duration. That duration
            // defaults to 0, which gives the current time.
            date.setTime(date.getTime() + daysToMillis(durationInDays));
            return date;
        }
        else
        {
            return new Date(expirationTimeInMilliSeconds);
        }
    }

    public TrackingManager getFrequencyCapRecord(Context context)
    {
        return getSettings(context).getTargeting();
    }

    void updateFrequencyCapExpiration(Context context)
    {
        SharedPreferences sharedPreferences = getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The new expiry is now plus the configured days, so 7 days adds 604,800,000 ms. It is
        // written both to the in-memory init params and to preferences.
        int durationInDays = Tapdaq.tapdaq().getConfig().getFrequencyCapDurationInDays();
        long newExpirationDate = new Date().getTime() + daysToMillis(durationInDays);

        Tapdaq.tapdaq().getInitParams().setFrequencyCapExpiration(new Date(newExpirationDate));
        editor.putLong("frequencyCapExpiration", newExpirationDate);
        editor.apply();
    }

    void saveFrequencyCapRecord(TrackingManager record, Context context)
    {
        getSettings(context).saveTargeting(record);
    }

    void saveInitParams(InitParams params, Context context)
    {
        getSettings(context).saveSession(params);
    }

    void saveConfig(TapdaqConfig config, Context context)
    {
        getSettings(context).saveConfig(config);
    }

    /**
     * Test and live modes use separate preference files, so their counters and markers never mix.
     */
    SharedPreferences getPreferences(Context context)
    {
        if(Tapdaq.tapdaq().getConfig().getTestAdvertsEnabled())
        {
            return context.getSharedPreferences("tapdaq_test", Context.MODE_PRIVATE);
        }

        return context.getSharedPreferences("tapdaq", Context.MODE_PRIVATE);
    }

    private long daysToMillis(int days)
    {
        // One day converts to 86,400,000 ms.
        return TimeUnit.MILLISECONDS.convert(days, TimeUnit.DAYS);
    }

    int gcd(int width, int height)
    {
        // Euclid's algorithm: gcd(1920,1080) → gcd(1080,840) → gcd(840,240) → gcd(240,120) →
        // gcd(120,0) = 120.
        return (height == 0) ? width : gcd(height, width % height);
    }

    boolean isFirstBootup(Context context)
    {
        SharedPreferences sharedPreferences = getPreferences(context);

        // A missing marker key means this is the first bootup. The key is written at once, so
        // every later call returns false.
        boolean isFirstBootup = !sharedPreferences.contains("isFirstBootup");

        if(isFirstBootup)
        {
            sharedPreferences.edit().putBoolean("isFirstBootup", false).apply();
        }

        return isFirstBootup;
    }

    private SdkStore getSettings(Context context)
    {
        if(settings == null)
        {
            // Bound to the context of the first call, even if later calls pass a different one.
            settings = new SharedPreferencesStore(context);
        }

        return settings;
    }
}
