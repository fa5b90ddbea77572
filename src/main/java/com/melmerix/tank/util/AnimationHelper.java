/*
 * Plays exit animations from the app's anim resources on a view and acts when they end. The static
 * helper finishes the hosting activity, and the instance helper hands control to a caller's
 * callback. Both use setFillAfter to keep the view at its final animated position, so it does not
 * jump back before the follow-up step runs.
 */
package com.melmerix.tank.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melmerix.tank.R;

public class AnimationHelper
{
  /**
   * Plays the exit animation on the view, then finishes the activity with a fade transition.
   */
  public static void animateOutAndFinish(final Context context, View view)
  {
    Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.top_translate_anim_out);
    // The context is cast to Activity only when the animation ends, so a non-Activity context
    // fails at that point with ClassCastException, not at the call.
    outAnimation.setAnimationListener(new AnimationEndListener()
    {
      @Override
      public void onAnimationEnd(Animation animation)
      {
        // overridePendingTransition is called right after finish so that the fade replaces the
        // default closing transition.
        super.onAnimationEnd(animation);
        ((Activity) context).finish();
        ((Activity) context).overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
        Logger.logInfo("hhhhhhhh");
      }
    });
    outAnimation.setFillAfter(true);
    view.startAnimation(outAnimation);
  }
  
  /**
   * The callback is called without a null check when the animation ends, so it must not be null.
   */
  public void animateOutWithCallback(Context context, View view, final AnimationCallback callback)
  {
    Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_anim_out_guide);
    outAnimation.setAnimationListener(new AnimationEndListener()
    {
      @Override
      public void onAnimationEnd(Animation animation)
      {
        super.onAnimationEnd(animation);
        callback.onFinished();
      }
    });
    outAnimation.setFillAfter(true);
    view.startAnimation(outAnimation);
  }
  
  /**
   * Notified once the exit animation started by animateOutWithCallback has ended.
   */
  public static abstract interface AnimationCallback
  {
    public abstract void onFinished();
  }
}
