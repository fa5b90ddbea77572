/*
 * ImageView that dims the drawable it held at construction to alpha 110 of 255 on touch down and
 * restores full opacity on up or cancel, logging each change. Only the two-argument constructor
 * captures that drawable; the one-argument one leaves it null, so touches then change nothing.
 */
package com.melmerix.tank.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.melmerix.tank.util.Logger;

public class TankImageView extends ImageView {


    private Drawable normalDrawable;

    public TankImageView(Context context) {
        super(context);
    }

    public TankImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        normalDrawable = this.getDrawable();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.logInfo("down");
                if (normalDrawable != null) normalDrawable.setAlpha(110);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Logger.logInfo("up");
                if (normalDrawable != null) normalDrawable.setAlpha(255);
                break;
        }
        return super.onTouchEvent(event);
    }
}
