package com.melmerix.tank.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image button: its image is dimmed while pressed, like TankImageView. Unlike TankImageView, an
 * image set later through setImage is dimmed too.
 */
public class CustomImageView extends ImageView {

    private Drawable normalDrawable;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        keepDrawable();
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        keepDrawable();
    }

    /**
     * Shows the drawable resource and makes it the one the press effect dims.
     */
    public void setImage(int drawableRes) {
        setImageResource(drawableRes);
        keepDrawable();
    }

    private void keepDrawable() {
        // mutate() so dimming this image leaves other views showing the same resource alone.
        normalDrawable = getDrawable() != null ? getDrawable().mutate() : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 110 of 255 dims the image to about 43% while pressed.
                if (normalDrawable != null) normalDrawable.setAlpha(110);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (normalDrawable != null) normalDrawable.setAlpha(255);
                break;
        }
        return super.onTouchEvent(event);
    }
}
