/*
 * Closes the interstitial dialog when its close button is tapped, which also fires the close
 * callback.
 */
package com.tapdaq.sdk;

import android.view.View;

class CloseButtonClickListener
        implements View.OnClickListener
{
    final InterstitialDialog dialog;

    CloseButtonClickListener(InterstitialDialog dialog)
    {
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        this.dialog.dismiss();
    }
}
