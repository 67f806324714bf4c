/*
 * Shows an ad's cached creative bitmap in a dialog with a transparent window background, scaled to
 * 80% of one screen side, ringed by a margin, with a close button at the top right. The
 * constructor reads the screen size first because the button size, the margin and the image
 * scaling all come from it. Tapping the image goes to AdImageClickListener, the button to
 * CloseButtonClickListener, and dismiss reports a close to the listener before closing.
 */
package com.tapdaq.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

class InterstitialDialog extends Dialog {
    private final ImageView adImage;
    private final CloseButtonView closeButton;
    private final FrameLayout container;
    private final Bitmap image;
    /**
     * Package-visible because AdImageClickListener reads it to build the intent that opens the ad.
     */
    StandardAd ad;
    private int screenHeight;
    private int screenWidth;
    /**
     * A copy of the ad's ids typed INTERSTITIAL_PORTRAIT, exposed through getCreative.
     */
    private final InterstitialCreativeAd creative;
    private final int closeButtonSize;
    /**
     * Half the close button size, applied on all four sides of the image.
     */
    private int margin;

    public InterstitialDialog(Context context, StandardAd ad) {
        super(context);
        // Must run first: computeCloseSize and scaleAdImage read screenHeight and screenWidth.
        readScreenSize(context);

        this.ad = ad;
        Creative adCreative = ad.getCreative();
        this.image = adCreative.getImage();

        this.creative = new InterstitialCreativeAd(ad.getApplicationId(), ad.getTargetingId(), ad.getSubscriptionId(), adCreative.getCreativeId(), CreativeType.INTERSTITIAL_PORTRAIT);

        this.closeButtonSize = computeCloseSize();
        // For example a 76 px button gives a 38 px margin.
        this.margin = (int) (this.closeButtonSize * 0.5);
        this.container = new FrameLayout(context);
        this.adImage = new ImageView(context);
        this.closeButton = new CloseButtonView(context, this.closeButtonSize);
        setUpViews(context);
    }

    private void readScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        this.screenHeight = displayMetrics.heightPixels;
        this.screenWidth = displayMetrics.widthPixels;
    }

    private void setUpViews(Context context) {
        // Window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside the window cancels the dialog, which leads to dismiss and so also
        // reports a close.
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layoutContainer();
        setUpAdImage(context);
        setUpCloseButton(context);
        // The image is added before the button so the button draws on top of it in the
        // FrameLayout.
        this.container.addView(this.adImage);
        this.container.addView(this.closeButton);
        setContentView(this.container);
    }

    private void layoutContainer() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.container.setLayoutParams(layoutParams);
    }

    private void setUpAdImage(Context context) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        scaleAdImage(context, layoutParams);
        layoutParams.setMargins(this.margin, this.margin, this.margin, this.margin);
        this.adImage.setImageBitmap(this.image);
        this.adImage.setClickable(true);
        this.adImage.setLayoutParams(layoutParams);
        this.adImage.setOnClickListener(new AdImageClickListener(this, context));
    }

    /**
     * Both ratios are height over width. An image proportionally taller than the screen is fitted
     * to 80% of the screen height and its width scaled by the same factor; a wider one is fitted
     * to 80% of the width. Example, a drawable of intrinsic size 600 by 1200 on a 1080 by 1920
     * screen: 2.0 beats 1.78, so height is 1536, scale 1.28 and width 768.
     */
    private void scaleAdImage(Context context, FrameLayout.LayoutParams layoutParams) {
        double screenRatio = getScreenAspectRatio();
        double imageRatio = getImageAspectRatio();
        double scale;
        if (imageRatio > screenRatio) {
            layoutParams.height = (int) (this.screenHeight * 0.8);
            scale = (double) layoutParams.height / createImageDrawable(context).getIntrinsicHeight();
            layoutParams.width = (int) (scale * createImageDrawable(context).getIntrinsicWidth());
        } else if (imageRatio < screenRatio) {
            layoutParams.width = (int) (this.screenWidth * 0.8);
            scale = (double) layoutParams.width / createImageDrawable(context).getIntrinsicWidth();
            layoutParams.height = (int) (scale * createImageDrawable(context).getIntrinsicHeight());
        } else {
            layoutParams.height = (int) (this.screenHeight * 0.8);
            layoutParams.width = (int) (this.screenWidth * 0.8);
        }
    }

    private BitmapDrawable createImageDrawable(Context context) {
        return new BitmapDrawable(context.getResources(), this.image);
    }

    private double getImageAspectRatio() {
        // Height over width, the same orientation as getScreenAspectRatio, so the two compare
        // directly.
        return (double) this.image.getHeight() / this.image.getWidth();
    }

    private double getScreenAspectRatio() {
        return (double) this.screenHeight / this.screenWidth;
    }

    @SuppressLint({"RtlHardcoded"})
    private void setUpCloseButton(Context context) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Gravity.RIGHT puts the button at the top right no matter the layout direction.
        layoutParams.gravity = Gravity.RIGHT;
        // A blank ARGB_8888 square of the button size gives the close view its measured size.
        Bitmap blankBitmap = Bitmap.createBitmap(this.closeButtonSize, this.closeButtonSize, Bitmap.Config.ARGB_8888);
        BitmapDrawable blankDrawable = new BitmapDrawable(context.getResources(), blankBitmap);
        this.closeButton.setImageDrawable(blankDrawable);
        this.closeButton.setLayoutParams(layoutParams);
        this.closeButton.setOnClickListener(new CloseButtonClickListener(this));
    }

    final void trackConversion(Context context) {
        // Each call builds a new RandomIdCreativeAd, so every conversion carries a freshly drawn
        // random id.
        RandomIdCreativeAd conversion = new RandomIdCreativeAd(this.ad.getApplicationId(), this.ad.getTargetingId(), this.ad.getSubscriptionId(), this.ad.getCreative().getCreativeId(), CreativeType.INTERSTITIAL_PORTRAIT);
        Tapdaq.tapdaq().trackConversion(conversion, context);
    }

    /**
     * 4% of the longer screen side; a 1920 by 1080 screen gives 76 px.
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

    @Override
    public void dismiss() {
        // Reports the close before the window goes, for every route into dismiss, including the
        // image tap and the close button.
        Tapdaq.tapdaq().getListener().didCloseInterstitial();
        super.dismiss();
    }

}
