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
  public static void animateOutAndFinish(final Context paramContext, View paramView)
  {
    Animation localAnimation = AnimationUtils.loadAnimation(paramContext, R.anim.top_translate_anim_out);
    localAnimation.setAnimationListener(new AnimationEndListener()
    {
      @Override
      public void onAnimationEnd(Animation paramAnonymousAnimation)
      {
        super.onAnimationEnd(paramAnonymousAnimation);
        ((Activity) paramContext).finish();
        ((Activity) paramContext).overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
        Logger.logInfo("hhhhhhhh");
      }
    });
    localAnimation.setFillAfter(true);
    paramView.startAnimation(localAnimation);
  }
  
  public void animateOutWithCallback(Context paramContext, View paramView, final AnimationCallback paramAnimationCallback)
  {
    Animation localAnimation = AnimationUtils.loadAnimation(paramContext, R.anim.bottom_anim_out_guide);
    localAnimation.setAnimationListener(new AnimationEndListener()
    {
      @Override
      public void onAnimationEnd(Animation paramAnonymousAnimation)
      {
        super.onAnimationEnd(paramAnonymousAnimation);
        paramAnimationCallback.onFinished();
      }
    });
    localAnimation.setFillAfter(true);
    paramView.startAnimation(localAnimation);
  }
  
  public static abstract interface AnimationCallback
  {
    public abstract void onFinished();
  }
}
