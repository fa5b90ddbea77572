/*
 * Draws a filled wedge for progress / max in the largest square that fits inside the padding. The
 * setters only store the value and invalidate; the limits are applied in onDraw.
 */
package com.melmerix.tank.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pie chart of progress / max: a slice from 12 o'clock, clockwise, in the progress color.
 * Progress above max draws a full pie, below 0 nothing.
 */
public class ProgressPieView extends View {

    private int max = 100;
    private int progress;

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressPieView(Context context) {
        super(context);
        init();
    }

    public ProgressPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressPieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        progressPaint.setStyle(Paint.Style.FILL);
        // The default fill is black at alpha 150 of 255, so what lies under the pie shows through.
        progressPaint.setColor(Color.argb(150, 0, 0, 0));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A max of 0 or less gives no usable ratio, so nothing is drawn.
        if (max <= 0 || progress <= 0) {
            return;
        }
        // Progress is capped at max; e.g. 30 of 120 gives 360 * 30 / 120 = 90 degrees, and 150 of
        // 100 gives 360.
        float sweep = 360f * Math.min(progress, max) / max;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // The square sits at the top-left of the padded area, not centered; a 100x60 view with
        // padding 5 gets size min(90, 50) = 50 and a box from 5,5 to 55,55.
        float size = Math.min(getWidth() - left - getPaddingRight(), getHeight() - top - getPaddingBottom());
        bounds.set(left, top, left + size, top + size);
        // useCenter true closes the arc through the center, so it fills as a pie slice.
        canvas.drawArc(bounds, -90f, sweep, true, progressPaint);
    }
}
