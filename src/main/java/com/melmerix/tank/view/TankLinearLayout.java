/*
 * LinearLayout that fades to 30% opacity and shrinks to 90% scale while it is touched, then
 * returns to full size and opacity on release or cancel. Alpha changes at once inside
 * onTouchEvent, while each scale animator is started through a Handler post on a later pass of the
 * message queue. Because only onTouchEvent is overridden, the effect appears only for touches that
 * reach this layout itself, not those a child consumes.
 */
package com.melmerix.tank.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

public class TankLinearLayout extends LinearLayout
{
    private Animator pressAnimator;

    private Animator releaseAnimator;

    private Handler handler = new Handler();

    public TankLinearLayout(Context context)
    {
        super(context);
        initAnimators(context);
    }

    public TankLinearLayout(Context context,
            AttributeSet attrs)
    {
        super(context, attrs);

        initAnimators(context);
    }

    /**
     * Press and release animators mirror each other, scaling X and Y between 1.0 and 0.9 over 100
     * ms at a constant rate.
     */
    private void initAnimators(Context context)
    {
        //init press animator
        pressAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.9f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.9f));
        pressAnimator.setDuration(100);
        pressAnimator.setInterpolator(new LinearInterpolator());

        //init release animator
        releaseAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("scaleX", 0.9f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 0.9f, 1.0f));
        releaseAnimator.setDuration(100);
        releaseAnimator.setInterpolator(new LinearInterpolator());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                this.setAlpha(0.3f);
                this.handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Ending the opposite animator first keeps the two from writing scaleX and
                        // scaleY at the same time.
                        releaseAnimator.end();
                        pressAnimator.start();
                    }
                });
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                this.setAlpha(1.0f);
                this.handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        pressAnimator.end();
                        releaseAnimator.start();
                    }
                });
                break;
            }
        }
        return super.onTouchEvent(event);
    }
}
