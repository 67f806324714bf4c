package com.tapdaq.sdk;

import android.view.View;

/**
 * Closes the dialog, which also fires the close callback.
 */
class CloseButtonClickListener
        implements View.OnClickListener
{
    final InterstitialDialog dialog;

    CloseButtonClickListener(InterstitialDialog paramInterstitialDialog)
    {
        this.dialog = paramInterstitialDialog;
    }

    public void onClick(View paramView)
    {
        this.dialog.dismiss();
    }
}
