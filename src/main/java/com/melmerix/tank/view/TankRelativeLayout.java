/*
 * RelativeLayout that gives press feedback for every touch in its bounds, including ones its
 * children handle, by overriding dispatchTouchEvent. Down sets alpha to 0.3 and posts a 50 ms
 * shrink to 90%; up or cancel restores alpha 1.0 and posts the matching grow. A copy of each
 * release event is then stored in the single TouchUpRunnable and handed to this layout's
 * onTouchEvent after a delay, so the layout's own handling of the release runs once the grow
 * animation is over.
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
import android.widget.RelativeLayout;

public class TankRelativeLayout extends RelativeLayout
{
    private Animator pressAnimator;

    private Animator releaseAnimator;

    private Handler handler = new Handler();

    public TankRelativeLayout(Context context)
    {
        super(context);
        initAnimators(context);
    }

    public TankRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAnimators(context);
    }

    private void initAnimators(Context context)
    {
        //init press animator
        pressAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.9f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.9f));
        pressAnimator.setDuration(50);
        pressAnimator.setInterpolator(new LinearInterpolator());

        //init release animator
        releaseAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("scaleX", 0.9f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 0.9f, 1.0f));
        releaseAnimator.setDuration(50);
        releaseAnimator.setInterpolator(new LinearInterpolator());


    }

    /**
     * Single reusable runnable; each release overwrites its event, so only the latest copy is
     * delivered.
     */
    private TouchUpRunnable touchUpRunnable = new TouchUpRunnable();

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                this.setAlpha(0.3f);
                // Posted rather than run directly so the animator starts from the Handler's
                // message queue instead of inside touch dispatch.
                this.handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        releaseAnimator.end();
                        pressAnimator.start();
                    }
                });
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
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

                // Deliver the release to onTouchEvent after the release animation
                this.touchUpRunnable.event = MotionEvent.obtain(event);

                // The release is also dispatched normally to children right away, and this
                // layout's own onTouchEvent receives it again 50 ms later, once the 50 ms release
                // animation has finished.
                this.postDelayed(touchUpRunnable, 50);
                break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Inner, non-static class so run can call the enclosing layout's onTouchEvent; event stays
     * null until the first release, and run does nothing before then.
     */
    class TouchUpRunnable implements Runnable 
    {
    	private MotionEvent event;

		@Override
		public void run() {
			 if (this.event != null) {
                 onTouchEvent(this.event);
             }
		}
    }
}
