/*
 * TextView that uses FontManager's typeface and faux-bold text, optionally shifts and rotates its
 * drawn content, and dims its background while pressed. Styled attributes give a rotation, X and Y
 * shift ratios and a flag to turn off the press dimming; they are read only by the two-argument
 * constructor, which also captures the background before ViewEffects is applied. onTouchEvent
 * changes that captured background's alpha, and onDraw applies the shift and rotation to the
 * canvas before the normal text drawing.
 */
package com.melmerix.tank.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.melmerix.tank.ResourceIds;
import com.melmerix.tank.util.FontManager;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.effect.ViewEffects;

public class TankTextView extends TextView
{
    private Drawable backgroundDrawable;

    private int rotation;

    private float translateXRatio;

    private float translateYRatio;

    private boolean pressEffectDisabled;

    public TankTextView(Context context)
    {
        super(context);
    }

    public TankTextView(Context context,
            AttributeSet attrs)
    {
        super(context, attrs);

        backgroundDrawable = this.getBackground();
        ViewEffects.apply(this);

        loadAttributes(context, attrs);
        this.getPaint().setFakeBoldText(true);
    }

    /**
     * Called from constructor to parse attributes and initialize required values.
     *
     * @param context The Context the View is running in, through which it can access the current theme, resources,
     *                etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    private void loadAttributes(Context context, AttributeSet attrs)
    {
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.TankTextView);
        // Rotation in degrees and shifts as fractions of the measured size, all defaulting to no
        // transform.
        rotation = typedArray.getInt(1, 0);
        translateXRatio = typedArray.getFloat(2, 0.0f);
        translateYRatio = typedArray.getFloat(3, 0.0f);
        pressEffectDisabled = typedArray.getBoolean(0, false);
        typedArray.recycle();
    }

    public TankTextView(Context context,
            AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTypeface(Typeface tf)
    {
        super.setTypeface(FontManager.getTypeface());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                Logger.logInfo("ACTION_DOWN--->" + pressEffectDisabled);

                if (backgroundDrawable != null && !pressEffectDisabled)
                    backgroundDrawable.setAlpha(110);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Restores full alpha even when the press effect is disabled, which leaves an
                // undimmed background unchanged.
                if (backgroundDrawable != null)
                    backgroundDrawable.setAlpha(255);
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Shift is a fraction of the measured size: width 200 with ratio 0.5 moves the text 100 px
        // right; the rotation then turns about the shifted origin.
        canvas.translate(getMeasuredWidth() * translateXRatio, getMeasuredHeight() * translateYRatio);
        canvas.rotate(rotation);
        super.onDraw(canvas);
    }
}
