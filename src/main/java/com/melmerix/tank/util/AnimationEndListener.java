package com.melmerix.tank.util;

import android.view.animation.Animation;

/**
 * AnimationListener with empty callbacks, so a listener overrides only the ones it needs
 * (usually onAnimationEnd). Overrides may call super.
 */
public class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
