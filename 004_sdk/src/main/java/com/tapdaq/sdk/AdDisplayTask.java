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
        // The SDK is told about the creative before showing it. The dialog is shown only for a
        // focused Activity, yet didDisplayInterstitial fires either way.
        Tapdaq.tapdaq().onInterstitialCreated(ad.getCreative(), context);

        if(context instanceof Activity && ((Activity) context).hasWindowFocus())
        {
            ad.show();
        }

        Tapdaq.tapdaq().getListener().didDisplayInterstitial();
    }
}
