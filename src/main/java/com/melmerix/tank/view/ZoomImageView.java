package com.melmerix.tank.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Full-screen picture that can grow out of the box its thumbnail had on screen (setBox, then
 * animateIn), be zoomed by pinching (1x to MAX_SCALE) or double tap (1x / DOUBLE_TAP_SCALE), and be
 * dragged while zoomed. The zoom is applied when drawing, on top of the ImageView's own scale type.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;
    private static final long ANIMATION_DURATION = 300;

    /** Thumbnail box: size and top-left corner on screen, in px. */
    private int boxWidth;
    private int boxHeight;
    private int boxX;
    private int boxY;
    private boolean animateInPending;

    /** Drawing transform: content is scaled about (0, 0), then moved by the translation. */
    private float zoomScaleX = 1f;
    private float zoomScaleY = 1f;
    private float zoomTranslateX;
    private float zoomTranslateY;

    private ValueAnimator animator;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAbout(zoomScaleX * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoomScaleX > 1f) {
                    zoomTranslateX -= distanceX;
                    zoomTranslateY -= distanceY;
                    clampTranslation();
                    invalidate();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = zoomScaleX > 1f ? 1f : DOUBLE_TAP_SCALE;
                float ratio = target / zoomScaleX;
                float targetX = clamp(e.getX() - (e.getX() - zoomTranslateX) * ratio, getWidth() * (1f - target), 0f);
                float targetY = clamp(e.getY() - (e.getY() - zoomTranslateY) * ratio, getHeight() * (1f - target), 0f);
                animateTo(target, target, targetX, targetY);
                return true;
            }
        });
    }

    /**
     * The thumbnail's size and its top-left corner on screen, where animateIn starts.
     */
    public void setBox(int width, int height, int x, int y) {
        boxWidth = width;
        boxHeight = height;
        boxX = x;
        boxY = y;
    }

    /**
     * Grows the picture from the box given to setBox to the full view. Called before the view is
     * laid out, it starts as soon as the view has its size.
     */
    public void animateIn() {
        if (getWidth() == 0 || getHeight() == 0) {
            animateInPending = true;
            return;
        }
        startAnimateIn();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (animateInPending && w > 0 && h > 0) {
            animateInPending = false;
            startAnimateIn();
        }
    }

    private void startAnimateIn() {
        if (boxWidth <= 0 || boxHeight <= 0) {
            return;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        zoomScaleX = (float) boxWidth / getWidth();
        zoomScaleY = (float) boxHeight / getHeight();
        zoomTranslateX = boxX - location[0];
        zoomTranslateY = boxY - location[1];
        invalidate();
        animateTo(1f, 1f, 0f, 0f);
    }

    private void zoomAbout(float newScale, float focusX, float focusY) {
        newScale = clamp(newScale, 1f, MAX_SCALE);
        float ratio = newScale / zoomScaleX;
        zoomTranslateX = focusX - (focusX - zoomTranslateX) * ratio;
        zoomTranslateY = focusY - (focusY - zoomTranslateY) * ratio;
        zoomScaleX = newScale;
        zoomScaleY = newScale;
        clampTranslation();
        invalidate();
    }

    /** Keeps the zoomed picture covering the view, so no empty edge is dragged in. */
    private void clampTranslation() {
        zoomTranslateX = clamp(zoomTranslateX, getWidth() * (1f - zoomScaleX), 0f);
        zoomTranslateY = clamp(zoomTranslateY, getHeight() * (1f - zoomScaleY), 0f);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private void animateTo(final float toScaleX, final float toScaleY, final float toX, final float toY) {
        if (animator != null) {
            animator.cancel();
        }
        final float fromScaleX = zoomScaleX;
        final float fromScaleY = zoomScaleY;
        final float fromX = zoomTranslateX;
        final float fromY = zoomTranslateY;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                zoomScaleX = fromScaleX + (toScaleX - fromScaleX) * f;
                zoomScaleY = fromScaleY + (toScaleY - fromScaleY) * f;
                zoomTranslateX = fromX + (toX - fromX) * f;
                zoomTranslateY = fromY + (toY - fromY) * f;
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(zoomTranslateX, zoomTranslateY);
        canvas.scale(zoomScaleX, zoomScaleY);
        super.onDraw(canvas);
        canvas.restore();
    }
}
