/*
 * ToggleButton that shows touch feedback by dropping to 30% opacity on touch down and restoring
 * full opacity on up or cancel, before the normal toggle handling runs in the superclass.
 */
package com.melmerix.tank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ToggleButton;

public class TankToggleButton extends ToggleButton
{
    public TankToggleButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public TankToggleButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TankToggleButton(Context context)
    {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Alpha applies to the whole view, including its background and text.
                this.setAlpha(0.3f);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.setAlpha(1.0f);
                break;
        }

        return super.onTouchEvent(event);
    }
}
