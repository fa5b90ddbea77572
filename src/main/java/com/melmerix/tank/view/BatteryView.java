package com.melmerix.tank.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery icon: an outline with a terminal on the right, filled from the left to the power level.
 * The fill is green, yellow at 50% and below, red at 20% and below.
 */
public class BatteryView extends View {

    private int power = 100;

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public BatteryView(Context context) {
        super(context);
        init();
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Level in percent, 0 to 100; values outside are drawn as the nearest end.
     */
    public void setPower(int power) {
        this.power = Math.max(0, Math.min(100, power));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        if (right <= left || height <= 0) {
            return;
        }
        float stroke = Math.max(1f, height / 10f);
        float capWidth = Math.max(2f, (right - left) / 12f);
        float bodyRight = right - capWidth;
        outlinePaint.setStrokeWidth(stroke);

        // Body outline, inset by half the stroke so it stays inside the view.
        rect.set(left + stroke / 2, top + stroke / 2, bodyRight - stroke / 2, bottom - stroke / 2);
        canvas.drawRect(rect, outlinePaint);

        // Terminal on the right, a third of the height tall.
        fillPaint.setColor(Color.WHITE);
        canvas.drawRect(bodyRight, top + height / 3, right, bottom - height / 3, fillPaint);

        // Level, inside the outline with a gap of one stroke.
        float innerLeft = left + stroke * 2;
        float innerRight = bodyRight - stroke * 2;
        if (innerRight > innerLeft && power > 0) {
            if (power <= 20) {
                fillPaint.setColor(Color.RED);
            } else if (power <= 50) {
                fillPaint.setColor(Color.YELLOW);
            } else {
                fillPaint.setColor(Color.GREEN);
            }
            rect.set(innerLeft, top + stroke * 2,
                    innerLeft + (innerRight - innerLeft) * power / 100f, bottom - stroke * 2);
            canvas.drawRect(rect, fillPaint);
        }
    }
}
