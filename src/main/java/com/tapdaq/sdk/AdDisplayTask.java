package com.tapdaq.sdk;

import android.app.Activity;
import android.content.Context;

class AdDisplayTask implements Runnable
{
    final TapdaqHelper helper;
    final Context context;
    final StandardAd listener;

    AdDisplayTask(TapdaqHelper helper, Context context, StandardAd listener)
    {
        this.helper = helper;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        InterstitialDialog ad = helper.createInterstitialAd(context, listener);

        // The dialog is shown only for a focused Activity, and only a shown dialog counts as a
        // display: the SDK is told about the creative before showing it.
        if(context instanceof Activity && ((Activity) context).hasWindowFocus())
        {
            Tapdaq.tapdaq().getTrackingManager().recordDisplay(listener);
            helper.saveFrequencyCapRecord(Tapdaq.tapdaq().getTrackingManager(), context);
            Tapdaq.tapdaq().onInterstitialCreated(ad.getCreative(), context);
            ad.show();
            Tapdaq.tapdaq().getListener().didDisplayInterstitial();
        }
    }
}
