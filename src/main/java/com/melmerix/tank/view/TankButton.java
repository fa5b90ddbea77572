/*
 * Button that always renders in the shared FontManager typeface and, while its press effect is
 * enabled, dims and shrinks on touch. Touch events pass through dispatchTouchEvent, which sets
 * alpha at once and posts the scale animators to a Handler so they start on a later turn of its
 * message queue; release ends the press animator before running the reverse one. The effect flag
 * comes from a styled attribute only when the two-argument constructor is used; the other
 * constructors keep the default true.
 */
package com.melmerix.tank.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

import com.melmerix.tank.ResourceIds;
import com.melmerix.tank.util.FontManager;
import com.melmerix.tank.view.effect.ViewEffects;

/**
 * Button with the app's typeface and a press animation.
 */
public class TankButton extends Button
{
	private Animator pressAnimator;

	private Animator releaseAnimator;

	private boolean effectEnabled = true;

	/**
	 * Handler bound to the looper of the thread that constructs the view; every animator start is
	 * posted through it.
	 */
	private Handler handler = new Handler();

	public TankButton(Context context)
	{
		super(context);
		initAnimators(context);
	}

	public TankButton(Context context,
			AttributeSet attrs)
	{
		super(context, attrs);

		//load whether the press effect is enabled
		TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.tankButton);
		effectEnabled = typedArray.getBoolean(0, true);
		typedArray.recycle();
		ViewEffects.apply(this);

		initAnimators(context);
		this.getPaint().setFakeBoldText(true);
	}

	public TankButton(Context context,
			AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initAnimators(context);
	}

	/**
	 * Both animators scale X and Y together between 1.0 and 0.9 over 50 ms with linear timing, so
	 * a pressed button shows at 90% size.
	 */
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

	@Override
	public void setTypeface(Typeface tf)
	{
		// The argument is ignored, so any typeface passed in is replaced by FontManager's.
		super.setTypeface(FontManager.getTypeface());
	}

	@Override
	public boolean hasFocus()
	{
		return super.hasFocus();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// setEffectEnabled writes the current flag back and returns it, so this branch skips the
		// effect exactly when effectEnabled is false.
		if (!setEffectEnabled(effectEnabled))
		{
			return super.dispatchTouchEvent(event);
		}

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
						releaseAnimator.end();
						pressAnimator.start();
					}
				});
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			{
				this.setAlpha(1.0f);
				this.handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Ending the press animator first stops it from still writing scale values
						// while the release animator grows the button from 0.9 back to 1.0.
						pressAnimator.end();
						releaseAnimator.start();
					}
				});
				break;
			}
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
				break;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	public boolean setEffectEnabled(boolean enable) {
		this.effectEnabled = enable;
		return this.effectEnabled;
	}
}
