/*
 * Draws the image, then a stroked arc over it for a progress from 0 to 1000. setProgress clamps
 * the value and invalidates, and onDraw fits the ring inside the largest square centered in the
 * view.
 */
package com.melmerix.tank.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with a ring over its edge that fills clockwise from 12 o'clock as the progress goes
 * from 0 to 1000 (per mille), e.g. the reload of the fire button.
 */
public class ProgressImageView extends ImageView {

    private static final int MAX = 1000;

    private int progress;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressImageView(Context context) {
        super(context);
        init();
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 4 dp, converted to pixels with the screen density.
        ringPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(Color.YELLOW);
    }

    /**
     * Progress in per mille, 0 to 1000.
     */
    public void setProgress(int progress) {
        // Clamped so the sweep stays within 0 to 360 degrees; e.g. 1500 becomes 1000 (full ring)
        // and -5 becomes 0 (nothing drawn).
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setProgressColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress == 0) {
            return;
        }
        // A stroke is centered on its path, so the box is pulled in by half its width to keep the
        // ring inside the view; e.g. a 4 px stroke on a 100x80 view gives size 80, left 10, top 0
        // and a box from 12,2 to 88,78.
        float inset = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        // -90 degrees is the top of the circle, and progress 250 sweeps 360 * 250 / 1000 = 90
        // degrees; useCenter false keeps it an open arc rather than a wedge.
        canvas.drawArc(bounds, -90f, 360f * progress / MAX, false, ringPaint);
    }
}
