package com.melmerix.tank.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * Text whose glyphs a band of light sweeps across now and then ("shimmer"). ShimmerTextView draws
 * the band; ShimmerAnimator moves it. In a layout the text view is written
 * {@code <view class="com.melmerix.tank.view.ShimmerView$ShimmerTextView" .../>}.
 */
public final class ShimmerView {

    private ShimmerView() {
    }

    /**
     * TextView that draws its text through a moving gradient while a sweep runs.
     */
    public static class ShimmerTextView extends TextView {

        private static final int REFLECTION_COLOR = Color.WHITE;

        private LinearGradient gradient;
        private final Matrix gradientMatrix = new Matrix();
        /** 0 puts the light band just left of the text, 1 just right of it. */
        private float sweepProgress;
        private boolean shimmering;

        public ShimmerTextView(Context context) {
            super(context);
        }

        public ShimmerTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ShimmerTextView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public void setTextColor(int color) {
            super.setTextColor(color);
            // The band fades back into the new text color.
            gradient = null;
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            gradient = null;
        }

        void setSweep(boolean shimmering, float progress) {
            this.shimmering = shimmering;
            this.sweepProgress = progress;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            if (shimmering && width > 0) {
                if (gradient == null) {
                    int textColor = getCurrentTextColor();
                    // One text width wide, text color at both ends and the light in the middle;
                    // outside it the clamp keeps the plain text color.
                    gradient = new LinearGradient(-width, 0, 0, 0,
                            new int[] { textColor, REFLECTION_COLOR, textColor },
                            new float[] { 0f, 0.5f, 1f }, Shader.TileMode.CLAMP);
                }
                gradientMatrix.setTranslate(sweepProgress * 2 * width, 0);
                gradient.setLocalMatrix(gradientMatrix);
                getPaint().setShader(gradient);
            } else {
                getPaint().setShader(null);
            }
            super.onDraw(canvas);
        }
    }

    /**
     * Runs the sweep over a ShimmerTextView again and again: it waits the repeat delay, sweeps
     * for the duration, and starts over, until stop().
     */
    public static class ShimmerAnimator {

        private long duration = 1000;
        private long repeatDelay = 0;
        private ValueAnimator animator;
        private ShimmerTextView target;
        private boolean running;

        /** Length of one sweep, in ms. */
        public void setDuration(long duration) {
            this.duration = duration;
        }

        /** Pause before each sweep, the first one included, in ms. */
        public void setRepeatDelay(long repeatDelay) {
            this.repeatDelay = repeatDelay;
        }

        public void startShimmer(ShimmerTextView view) {
            stop();
            target = view;
            running = true;
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    target.setSweep(true, (Float) animation.getAnimatedValue());
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    target.setSweep(false, 0f);
                    if (running) {
                        target.postDelayed(nextSweep, repeatDelay);
                    }
                }
            });
            target.postDelayed(nextSweep, repeatDelay);
        }

        public void stop() {
            running = false;
            if (target != null) {
                target.removeCallbacks(nextSweep);
            }
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            if (target != null) {
                target.setSweep(false, 0f);
            }
        }

        // The pause is waited on the view, not as the animator's start delay, so that with
        // animations turned off (a duration scale of 0) the sweeps still come one pause apart.
        private final Runnable nextSweep = new Runnable() {
            @Override
            public void run() {
                animator.setDuration(duration);
                animator.start();
            }
        };
    }
}
