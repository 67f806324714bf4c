/*
 * Draws into a square of the given size, painting a filled circle and then two diagonal strokes
 * over whatever the ImageView itself draws.
 */
package com.tapdaq.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.widget.ImageView;

/**
 * Round white close button with a black cross.
 */
@SuppressLint("ViewConstructor")
class CloseButtonView extends ImageView {

    private final float size;

    private final float crossInset;

    private final Paint strokePaint;
    private final Paint fillPaint;

    private final RectF bounds;

    public CloseButtonView(Context context, float size) {
        super(context);
        this.size = size;
        bounds = new RectF(0, 0, size, size);
        // The inset and stroke width scale with size. At size 100 the inset is about 34.5, so the
        // cross spans 34.5 to 65.5 on both axes, and the stroke is about 9.3 wide.
        crossInset = size / 2.9f;

        strokePaint = new Paint();
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(crossInset / 3.7f);

        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // The oval fills the bounds, so it is a circle only because the bounds are square.
        canvas.drawOval(bounds, fillPaint);

        canvas.drawLine(crossInset, crossInset, size - crossInset, size - crossInset, strokePaint);
        canvas.drawLine(size - crossInset, crossInset, crossInset, size - crossInset, strokePaint);
    }
}
