package com.tapdaq.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Draws a cached ad bitmap as a dialog with a close button in the corner.
 */
class InterstitialDialog extends Dialog {
    private final ImageView adImage;
    private final CloseButtonView closeButton;
    private final FrameLayout container;
    private final Bitmap image;
    StandardAd ad;
    private int screenHeight;
    private int screenWidth;
    private final InterstitialCreativeAd creative;
    private final int closeButtonSize;
    private int margin;

    public InterstitialDialog(Context paramContext, StandardAd ad) {
        super(paramContext);
        // Must run first: the close size and the image scaling both need the screen size.
        readScreenSize(paramContext);

        this.ad = ad;
        Creative adCreative = ad.getCreative();
        this.image = adCreative.getImage();

        // Always typed as portrait, whatever the ad really is.
        this.creative = new InterstitialCreativeAd(ad.getApplicationId(), ad.getTargetingId(), ad.getSubscriptionId(), adCreative.getCreativeId(), CreativeType.INTERSTITIAL_PORTRAIT);

        this.closeButtonSize = computeCloseSize();
        // The image margin is half the close button, so the button sits over the margin by the
        // image's top-right corner.
        this.margin = (int) (this.closeButtonSize * 0.5);
        this.container = new FrameLayout(paramContext);
        this.adImage = new ImageView(paramContext);
        this.closeButton = new CloseButtonView(paramContext, this.closeButtonSize);
        setUpViews(paramContext);
    }

    private void readScreenSize(Context paramContext) {
        WindowManager localWindowManager = (WindowManager) paramContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        localWindowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
        this.screenHeight = localDisplayMetrics.heightPixels;
        this.screenWidth = localDisplayMetrics.widthPixels;
    }

    private void setUpViews(Context paramContext) {
        // 1 is Window.FEATURE_NO_TITLE; it has to be requested before setContentView.
        requestWindowFeature(1);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layoutContainer();
        setUpAdImage(paramContext);
        setUpCloseButton(paramContext);
        // Views are added in this order so the close button draws over the image.
        this.container.addView(this.adImage);
        this.container.addView(this.closeButton);
        setContentView(this.container);
    }

    private void layoutContainer() {
        FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(-2, -2);
        this.container.setLayoutParams(localLayoutParams);
    }

    private void setUpAdImage(Context paramContext) {
        FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(-2, -2);
        scaleAdImage(paramContext, localLayoutParams);
        localLayoutParams.setMargins(this.margin, this.margin, this.margin, this.margin);
        this.adImage.setImageBitmap(this.image);
        this.adImage.setClickable(true);
        this.adImage.setLayoutParams(localLayoutParams);
        this.adImage.setOnClickListener(new AdImageClickListener(this, paramContext));
    }

    /**
     * Fits the image to 80% of the screen along its limiting side and keeps the aspect ratio. For
     * a 1080x1920 screen (ratio 1.78) and an 800x1600 image (ratio 2.0), the height is 1536 and
     * the width 768.
     */
    private void scaleAdImage(Context paramContext, FrameLayout.LayoutParams paramLayoutParams) {
        double d1 = getScreenAspectRatio();
        double d2 = getImageAspectRatio();
        double d3;
        int i;
        int j;
        if (d2 > d1) {
            i = (int) (this.screenHeight * 0.8);
            d3 = (double) i / createImageDrawable(paramContext).getIntrinsicHeight();
            paramLayoutParams.height = i;
            j = (int) (d3 * createImageDrawable(paramContext).getIntrinsicWidth());
            paramLayoutParams.width = j;
        } else if (d2 < d1) {
            j = (int) (this.screenWidth * 0.8);
            d3 = (double) j / createImageDrawable(paramContext).getIntrinsicWidth();
            paramLayoutParams.width = j;
            i = (int) (d3 * createImageDrawable(paramContext).getIntrinsicHeight());
            paramLayoutParams.height = i;
        } else {
            paramLayoutParams.height = ((int) (this.screenHeight * 0.8));
            paramLayoutParams.width = ((int) (this.screenWidth * 0.8));
        }
    }

    private BitmapDrawable createImageDrawable(Context paramContext) {
        return new BitmapDrawable(paramContext.getResources(), this.image);
    }

    private double getImageAspectRatio() {
        // Ratios are height over width; an image of width 0 gives infinity or NaN.
        return (double) this.image.getHeight() / this.image.getWidth();
    }

    private double getScreenAspectRatio() {
        return (double) this.screenHeight / this.screenWidth;
    }

    @SuppressLint({"RtlHardcoded"})
    private void setUpCloseButton(Context paramContext) {
        FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(-2, -2);
        // 5 is Gravity.RIGHT, which puts the button at the top right no matter the layout
        // direction.
        localLayoutParams.gravity = 5;
        // The bitmap is blank; it only sets the view's size, and CloseButtonView draws the button.
        Bitmap localBitmap = Bitmap.createBitmap(this.closeButtonSize, this.closeButtonSize, Bitmap.Config.ARGB_8888);
        BitmapDrawable localBitmapDrawable = new BitmapDrawable(paramContext.getResources(), localBitmap);
        this.closeButton.setImageDrawable(localBitmapDrawable);
        this.closeButton.setLayoutParams(localLayoutParams);
        this.closeButton.setOnClickListener(new CloseButtonClickListener(this));
    }

    final void trackConversion(Context paramContext) {
        // Every conversion gets a new random id.
        RandomIdCreativeAd localRandomIdCreativeAd = new RandomIdCreativeAd(this.ad.getApplicationId(), this.ad.getTargetingId(), this.ad.getSubscriptionId(), this.ad.getCreative().getCreativeId(), CreativeType.INTERSTITIAL_PORTRAIT);
        Tapdaq.tapdaq().trackConversion(localRandomIdCreativeAd, paramContext);
    }

    /**
     * 4% of the longer side, for example 1920 px gives 76 px.
     */
    private int computeCloseSize() {
        if (this.screenHeight > this.screenWidth) {
            return (int) (this.screenHeight * 0.04);
        }
        return (int) (this.screenWidth * 0.04);
    }

    public InterstitialCreativeAd getCreative() {
        return creative;
    }

    /*

    Window callbacks

     */

    @Override
    public void dismiss() {
        // The close callback fires on every dismiss, and a click on the ad dismisses too.
        Tapdaq.tapdaq().getListener().didCloseInterstitial();
        super.dismiss();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

}
