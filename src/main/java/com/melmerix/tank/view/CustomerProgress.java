/*
 * Draws a ring-shaped progress indicator inside the largest square centred in the view.
 * setProgress clamps and stores the sweep, then requests a redraw. onDraw paints a translucent
 * full-circle track and then the yellow arc over it. Both paints share the one stroke width set in
 * init.
 */
package com.melmerix.tank.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melmerix.tank.R;

/**
 * Countdown ring: a faint full circle with an arc of the given number of degrees over it, drawn
 * clockwise from 12 o'clock.
 */
public class CustomerProgress extends View {

    private float degrees;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CustomerProgress(Context context) {
        super(context);
        init();
    }

    public CustomerProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomerProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // This is 5 dp in pixels; for example, density 2.0 gives a 10 px stroke.
        float stroke = 5 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        // Alpha 60 of 255 leaves the white track about a quarter opaque.
        trackPaint.setColor(Color.argb(60, 255, 255, 255));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(getResources().getColor(R.color.common_color_yellow));
    }

    /**
     * Arc length in degrees, 0 to 360.
     */
    public void setProgress(float degrees) {
        this.degrees = Math.max(0f, Math.min(360f, degrees));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's edge, so each side is inset by half its width;
        // without this the ring would be cut off at the view's bounds.
        float inset = arcPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(bounds, 0f, 360f, false, trackPaint);
        // Canvas angles start at 3 o'clock and grow clockwise, so -90 is 12 o'clock; for example,
        // 90 degrees ends at 3 o'clock.
        canvas.drawArc(bounds, -90f, degrees, false, arcPaint);
    }
}
