/*
 * Handles a tap on the interstitial image: closes the dialog, reports the click, opens the ad's
 * intent and records a conversion.
 */
package com.tapdaq.sdk;

import android.content.Context;
import android.view.View;

class AdImageClickListener implements View.OnClickListener {
    final Context context;
    final InterstitialDialog dialog;

    AdImageClickListener(InterstitialDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    public void onClick(View view) {
        // The dialog's dismiss reports a close first, so one tap fires the close callback and then
        // the click callback.
        this.dialog.dismiss();
        Tapdaq.tapdaq().getListener().didClickInterstitial();
        this.dialog.getContext().startActivity(this.dialog.ad.createOpenIntent(this.context));
        this.dialog.trackConversion(this.context);
    }
}
