/*
 * RadioButton drawn in FontManager's typeface with faux-bold text that drops to 20% opacity on
 * touch down and returns to full opacity on up or cancel. ViewEffects is applied and bold text set
 * only in the two-argument constructor; the default constructor skips both.
 */
package com.melmerix.tank.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RadioButton;

import com.melmerix.tank.util.FontManager;
import com.melmerix.tank.view.effect.ViewEffects;

public class TankRadioButton extends RadioButton
{
    public TankRadioButton(Context context)
    {
        super(context);
    }

    public TankRadioButton(Context context,
            AttributeSet attrs)
    {
        super(context, attrs);
        ViewEffects.apply(this);

        this.getPaint().setFakeBoldText(true);
    }

    @Override
    public void setTypeface(Typeface tf)
    {
        // Ignores the argument, so every typeface request ends with FontManager's.
        super.setTypeface(FontManager.getTypeface());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                this.setAlpha(0.2f);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.setAlpha(1.0f);
                break;
        }

        return super.onTouchEvent(event);
    }
}
