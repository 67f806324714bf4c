package com.tapdaq.sdk;

import android.app.Activity;
import android.content.Context;

class AdDisplayTask implements Runnable
{
    final TapdaqHelper helper;
    final Context context;
    final StandardAd ad;

    AdDisplayTask(TapdaqHelper helper, Context context, StandardAd ad)
    {
        this.helper = helper;
        this.context = context;
        this.ad = ad;
    }

    @Override
    public void run()
    {
        InterstitialDialog dialog = helper.createInterstitialAd(context, ad);

        // The dialog is shown only for a focused Activity, and only a shown dialog counts as a
        // display: the SDK is told about the creative before showing it.
        if(context instanceof Activity && ((Activity) context).hasWindowFocus())
        {
            Tapdaq.tapdaq().getTrackingManager().recordDisplay(ad);
            helper.saveFrequencyCapRecord(Tapdaq.tapdaq().getTrackingManager(), context);
            Tapdaq.tapdaq().onInterstitialCreated(dialog.getCreative(), context);
            dialog.show();
            Tapdaq.tapdaq().getListener().didDisplayInterstitial();
        }
    }
}
