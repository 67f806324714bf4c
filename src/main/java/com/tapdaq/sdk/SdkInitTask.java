/*
 * Runs the SDK start-up sequence on a worker thread. It fetches the advertising id and builds the
 * init parameters from the display, locale and OS version. It then restores state, applies config,
 * reports bootup, starts a session and loads adverts, in that order. Without an advertising id
 * nothing else runs. The scaled screen size is the pixel size divided by the greatest common
 * divisor of height and width, which is computed once and cached.
 */
package com.tapdaq.sdk;

import android.content.Context;
import android.os.Build;
import android.util.Log;

class SdkInitTask implements Runnable
{
    private final String applicationId;
    private final String clientKey;
    private final Context context;

    private final TapdaqHelper helper = new TapdaqHelper();
    private final AnalyticsTracker analytics = new AnalyticsTrackerImpl();

    /**
     * Null until first needed, then reused so height and width are divided by the same divisor.
     */
    private Integer screenDivisor;

    SdkInitTask(String applicationId, String clientKey, Context context)
    {
        this.applicationId = applicationId;
        this.clientKey = clientKey;
        this.context = context;
    }

    @Override
    public void run()
    {
        String advertisingId = helper.getAdvertisingId(context);

        // When no advertising id is available, start-up stops silently and the init params stay
        // unset.
        if (advertisingId == null)
        {
            return;
        }

        // The init params must be stored first, because the later steps read them through the
        // singleton.
        initialize(applicationId, clientKey, advertisingId, context);
        Tapdaq.tapdaq().restoreState();
        Tapdaq.tapdaq().applyConfig();

        Log.i("ADKIT", "Initializing AdKit. Version=android-sdk_2.5.3");

        analytics.trackBootup();
        Tapdaq.tapdaq().startSession();
        Tapdaq.tapdaq().notifyInitialized();
        Tapdaq.tapdaq().loadAdverts(context);
    }

    private void initialize(String applicationId, String clientKey, String advertisingId, Context context)
    {
        Tapdaq.tapdaq().setInitParams(new InitParams(
                applicationId,
                clientKey,
                advertisingId,
                getDensityScale(context),
                getCountryCode(context),
                getLanguageCode(context),
                getOsVersion(),
                helper.getFrequencyCapExpiration(context),
                getScaledHeight(context),
                getScaledWidth(context),
                helper.isFirstBootup(context),
                isTallScreen()
        ));
    }

    private String getDensityScale(Context context)
    {
        int height = context.getResources().getDisplayMetrics().heightPixels;

        // Buckets by pixel height. For example, a height of 1080 falls in the band up to 1200 and
        // yields "2.0".
        if(height <= 600)
        {
            return "1.0";
        }
        else if(height <= 900)
        {
            return "1.5";
        }
        else if(height <= 1200)
        {
            return "2.0";
        }
        else
        {
            return "3.0";
        }
    }

    private String getOsVersion()
    {
        String release = Build.VERSION.RELEASE;
        // Keeps only digits and dots, so "8.1.0" stays the same and "7.0-beta" becomes "7.0". If
        // nothing is left, "1.0" is used.
        release = release.replaceAll("[^\\d.]", "");

        if (release.length() < 1) {
            release = "1.0";
        }

        return release;
    }

    private String getCountryCode(Context context)
    {
        // From Android N the configuration holds a locale list. The first entry is used, and an
        // empty list gives "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            if (context.getResources().getConfiguration().getLocales().size() > 0) {
                return context.getResources().getConfiguration().getLocales().get(0).getCountry();
            } else {
                return "";
            }
        }
        else
        {
            return context.getResources().getConfiguration().locale.getCountry();
        }
    }

    private String getLanguageCode(Context context)
    {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    private Integer getScaledHeight(Context context)
    {
        computeScreenDivisor(context);
        // Example: a 1920x1080 screen has divisor 120, giving a scaled height of 16 and width of
        // 9.
        return context.getResources().getDisplayMetrics().heightPixels / screenDivisor;
    }

    private Integer getScaledWidth(Context context)
    {
        computeScreenDivisor(context);
        return context.getResources().getDisplayMetrics().widthPixels / screenDivisor;
    }

    public boolean isTallScreen()
    {
        double width = context.getResources().getDisplayMetrics().widthPixels;
        double height = context.getResources().getDisplayMetrics().heightPixels;

        // Divides in doubles, so a 1920x1080 screen gives about 1.78, which is compared with the
        // constant.
        return height/width > AspectRatioConstants.ASPECT_RATIO;
    }

    // Divides the screen size by the greatest common divisor of height and width
    private void computeScreenDivisor(Context context)
    {
        // The display metrics are read only on the first call; later calls reuse the cached
        // divisor.
        if (screenDivisor == null)
        {
            int height = context.getResources().getDisplayMetrics().heightPixels;
            int width = context.getResources().getDisplayMetrics().widthPixels;

            screenDivisor = helper.gcd(height, width);
        }
    }
}
