/*
 * TextView that draws its text along a vertical line with its own TextPaint instead of the usual
 * horizontal layout. setText keeps a plain String copy, onMeasure takes the text bounds from that
 * copy and swaps them so the width follows the text height and the height follows the text width,
 * and onDraw places a vertical Path near the horizontal centre and draws the string on it.
 * Direction 0 runs the path from top to bottom; any other value runs it from bottom to top. Size
 * and colour set through this class update only the private paint.
 */
package com.melmerix.tank.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melmerix.tank.ResourceIds;

public class VerticalTextView extends TextView {
    /**
     * Kept in step with the TextView text by setText, with null stored as an empty string;
     * onMeasure reads its length.
     */
    private String text;
    private int direction;
    private TextPaint textPaint;

    public VerticalTextView(Context context) {
        super(context);
        initPaint();
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.verticaltextview);

        CharSequence _text = a.getString(1);
        if (_text != null) {
            text = _text.toString();
        }

        // Pixel size with a 12 px default; a zero or negative value leaves the size set by
        // initPaint.
        int textSize = a.getDimensionPixelOffset(3, 12);
        if (textSize > 0) {
            textPaint.setTextSize(textSize);
        }

        // Opaque blue unless textColor is set.
        int color = a.getColor(2, 0xff0d66fe);
        textPaint.setColor(color);

        direction = a.getInt(0, 0);
        this.getPaint().setFakeBoldText(true);
        a.recycle();
        requestLayout();
        invalidate();
    }

    /**
     * Filled by onMeasure and read again by onDraw, so the drawn offset uses the size from the
     * latest measure pass.
     */
    Rect textBounds = new Rect();

    private final void initPaint() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(12);
        textPaint.setColor(0xff0d66fe);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.text = text == null ? "" : text.toString();
        requestLayout();
        invalidate();
        super.setText(text, type);
    }

    /**
     * An int overload separate from TextView's float setTextSize; the value goes straight to the
     * paint as pixels, and a new layout is requested since the bounds change.
     */
    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    @Override
    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    // The text runs vertically, so the width comes from the text height
    private int measureWidth(int pWidthMeasureSpec) {
        int result = 0;
        int widthMode = MeasureSpec.getMode(pWidthMeasureSpec);
        int widthSize = MeasureSpec.getSize(pWidthMeasureSpec);
        if(widthMode == MeasureSpec.EXACTLY){
            result = widthSize;
        } else {
            // Not EXACTLY: use the text height, capped by the limit under AT_MOST. With bounds 80
            // by 16 and an AT_MOST width of 10, the width is 10.
            result = textBounds.height();
            if(widthMode == MeasureSpec.AT_MOST){
                result = Math.min(result, widthSize);
            }
        }
        return result;
    }

    // The text runs vertically, so the height comes from the text width
    private int measureHeight(int pHeightMeasureSpec) {
        int result = 0;
        int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
        int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);
        if(heightMode != MeasureSpec.EXACTLY){
            result = textBounds.width();
            if(heightMode == MeasureSpec.AT_MOST){
                result = Math.min(result, heightSize);
            }
        } else {
            result = heightSize;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The parent's horizontal text drawing is not used; only the vertical text is drawn.
        float xPos, yPos;
        int height = getHeight();
        Path path = new Path();

        if (direction == 0) {
            // Offsets the path by half the text height from the centre: width 40 and text height
            // 16 give x 12 here and 28 in the other direction.
            xPos = (getWidth() >> 1) - (textBounds.height() >> 1);
            yPos = 0;
            path.moveTo(xPos, yPos);
            path.lineTo(xPos, height);
        } else {
            xPos = (getWidth() >> 1) + (textBounds.height() >> 1);
            yPos = height;
            path.moveTo(xPos, yPos);
            path.lineTo(xPos, 0);
        }

        canvas.drawTextOnPath(text, path, 0.0f, 0.0f, textPaint);
    }

}
