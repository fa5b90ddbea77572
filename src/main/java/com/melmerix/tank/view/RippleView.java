package com.melmerix.tank.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.melmerix.tank.R;
import com.melmerix.tank.ResourceIds;

/**
 * A layout that displays a configurable ripple effect while the user touches this
 * layout's child views. Whenever the user touches this layout, or one
 * of its child views, a configurable ripple effect starts rippling from the point
 * at which the touch occurs.
 *
 */
public class RippleView extends RelativeLayout {
	private int rippleColor;
	/**
	 * Holds a RippleType ordinal rather than the enum. Every check compares against ordinal(), and
	 * getRippleType indexes values() with it, so a value outside 0 to 2 throws there.
	 */
	private Integer rippleType;
	private Boolean zooming;
	private Boolean centered;
	private int zoomDuration;
	private ScaleAnimation zoomAnimation;
	private float zoomScale;
	private int ripplePadding;
	private Paint paint;
	/**
	 * Milliseconds between frames, not frames per second. With the defaults a ripple lasts 400 /
	 * 10 = 40 frames.
	 */
	private int frameRate = 10;
	private int rippleDuration = 400;
	private int rippleAlpha = 90;
	private Handler handler;
	private int width;
	private int height;
	private float maxRadius = 0;
	private Bitmap drawingCache;
	private boolean animating = false;
	private int elapsedFrames = 0;
	private int bitmapFrames = 0;
	/**
	 * -1 means the second ripple of a DOUBLE ripple has not started yet. It is reset to -1 when a
	 * ripple ends.
	 */
	private int remainingTime = -1;
	private float centerX = -1;
	private float centerY = -1;

	private OnRippleCompleteListener rippleCompleteListener;

	/**
	 * The Type Of This Ripple.
	 *
	 * 1)Simple Ripple
	 *   A circular ripple which grows to half of the
	 *   larger dimension of this layout.
	 * 
	 * 2)Double Ripple
	 *   A centered circular ripple with a second ripple drawn
	 *   from the drawing cache, fading out near its end.
	 *   
	 * 3)Rectangle Ripple
	 *   A circular ripple which grows to the larger dimension of this layout.
     *
     * Default value is SIMPLE.
     *
	 */
	public enum RippleType {
		SIMPLE(0), DOUBLE(1), RECTANGLE(2);

		int code;

		RippleType(int code) {
			this.code = code;
		}
	}

	/**
	 * Interface definition for a callback to be processed upon ripple operation
	 * completion on a specific RippleView.
	 *
	 * Use with {@link RippleView#setOnRippleCompleteListener(OnRippleCompleteListener)}
	 * to track end of ripple animation.
	 *
	 */
	public interface OnRippleCompleteListener {
		void onRippleComplete(RippleView rippleView);
	}

	// Constructors

	public RippleView(Context context) {
		super(context);
		loadAttributes(context, null);
	}

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(context, attrs);
	}

	public RippleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadAttributes(context, attrs);
	}

	/**
	 * Called from constructor to parse attributes and initialize required values.
	 *
	 * @param context The Context the View is running in, through which it can access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 */
	private void loadAttributes(Context context, AttributeSet attrs) {

		// In the layout editor no attributes, paint or handler are loaded.
		if(isInEditMode()) {
			return;
		}
		TypedArray typedArray = context
				.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.RippleView);
		// Attributes are read by index into the RippleView styleable array, so these indexes must
		// follow that array's order.
		rippleColor = typedArray.getColor(2,
				getResources().getColor(R.color.reveal_color));
		rippleType = typedArray.getInt(6, RippleType.SIMPLE.ordinal());
		zooming = typedArray.getBoolean(7, false);
		centered = typedArray.getBoolean(1,false);
		rippleDuration = typedArray.getInteger(4, rippleDuration);
		frameRate = typedArray.getInteger(3, frameRate);
		rippleAlpha = typedArray.getInteger(0, rippleAlpha);
		ripplePadding = typedArray.getDimensionPixelSize(5, 0);
		// Frames are scheduled through this handler, on the thread that builds the view.
		handler = new Handler();

		zoomScale = typedArray.getFloat(9, 1.03f);
		zoomDuration = typedArray.getInt(8, 200);

		typedArray.recycle();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(rippleColor);
		paint.setAlpha(rippleAlpha);

		// Enable drawing and caching. Cache will be used to get
		// pixel colors for the double ripple effect
		this.setWillNotDraw(false);
		this.setDrawingCacheEnabled(true);
		this.setClickable(true);
	}

	/**
	 * First calls super's draw method and then draws the ripple on top.
	 * 
	 * @param canvas Canvas to draw the appropriate content on.
	 */
	@Override public void draw(Canvas canvas) {
		super.draw(canvas);

		if ( animating ) {
			canvas.save();
			// Time is counted as frames times frameRate. With the defaults the 40th call (40 × 10
			// = 400) ends the ripple without drawing. If frameRate is 0 the elapsed time stays 0
			// and a positive duration never ends.
			if ( rippleDuration <= elapsedFrames * frameRate ) {
				// Finish the ripple animation
				animating = false;
				elapsedFrames = 0;
				remainingTime = -1;
				bitmapFrames = 0;

				// The canvas is not restored on API level 23
				if(Build.VERSION.SDK_INT!=Build.VERSION_CODES.M)
					canvas.restore();
				// Redraws once more so the last ripple frame is cleared.
				invalidate();
				if (rippleCompleteListener != null)
					rippleCompleteListener.onRippleComplete(this);
				return;
			} else {
				// Continue the ripple animation
				handler.postDelayed(invalidateRunnable, frameRate);
			}


			// The radius grows linearly with elapsed time: frame 20 of 40 draws half of maxRadius.
			if (elapsedFrames == 0)
				canvas.save();

			// Draw The ripple
			canvas.drawCircle(centerX, centerY, maxRadius*(((float)elapsedFrames* frameRate)/rippleDuration),
					paint);
			// setColor also resets the alpha to the color's own, here fully opaque, so the cached
			// bitmap is drawn at full opacity. The ripple color and alpha are put back below.
			paint.setColor(Color.parseColor("#ffff4444"));
			// If the type is double ripple draw a second ripple
			if (rippleType == RippleType.DOUBLE.ordinal() && drawingCache != null
					&& ((float)elapsedFrames* frameRate)/rippleDuration > 0.4f) {
				// remainingTime is fixed once, at the first frame past 40%. With the defaults that
				// is frame 17, leaving 400 − 170 = 230 ms for the second ripple.
				if (remainingTime == -1) {
					remainingTime = rippleDuration - (elapsedFrames* frameRate);
				}
				bitmapFrames++;
				// The second radius grows over remainingTime and reaches maxRadius on the main
				// ripple's last drawn frame (23 frames × 10 = 230).
				Bitmap bitmap = createClippedBitmap((int) (maxRadius*(((float)bitmapFrames* frameRate)/remainingTime)));
				canvas.drawBitmap(bitmap, 0, 0, paint);
				// A full-size bitmap is built every frame and recycled right after it is drawn.
				bitmap.recycle();
			}
			// Must come before setAlpha, since setColor replaces the alpha as well.
			paint.setColor(rippleColor);

			// For double ripples alpha only decreases after 60% of the duration
			if (rippleType == RippleType.DOUBLE.ordinal()) {
				if (((float)elapsedFrames* frameRate)/rippleDuration > 0.6f) {
					// With the defaults, 10 frames into the second ripple the alpha is 90 − 90 ×
					// 100 / 230 ≈ 50.
					paint.setAlpha((int) (rippleAlpha - rippleAlpha*(((float)bitmapFrames* frameRate)/remainingTime)));
				} else {
					paint.setAlpha(rippleAlpha);
				}
			} else {
				// Alpha is set after the circle is drawn, so it applies to the next frame. With
				// the defaults, frame 20 gives 90 − 45 = 45.
				paint.setAlpha((int) (rippleAlpha - rippleAlpha*(((float)elapsedFrames* frameRate)/rippleDuration)));
			}
			elapsedFrames++;
		}
	}

	/**
	 * This is called during layout when the size of this view has changed. 
	 *
	 * @param w Current width of this view.
	 * @param h Current height of this view.
	 * @param oldw Old width of this view.
	 * @param oldh Old height of this view.
	 */
	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		// Built here because the pivot is the view center. zoomScale and zoomDuration set later
		// take effect only at the next size change. REVERSE with one repeat scales up, then back
		// to 1.
		zoomAnimation = new ScaleAnimation(1.0f, zoomScale, 1.0f, zoomScale,
				w / 2, h / 2);
		zoomAnimation.setDuration(zoomDuration);
		zoomAnimation.setRepeatMode(Animation.REVERSE);
		zoomAnimation.setRepeatCount(1);
	}

	/**
	 * Draws the ripple effect on the View based on the MotionEvent.
	 * @param e MotionEvent that is causing the Ripple effect, this really helps manage
	 *  the coordinates of the ripple effect.
	 */
	public void startRipple(final MotionEvent e) {
		startRippleAt(e.getX(),e.getY());
	}

	/**
	 * Actual code that assigns positions and values of start of the ripple effect.
	 * 
	 * @param x the x Coordinate of the Ripple Effect
	 * @param y the y Coordinate of the Ripple Effect
	 */
	private void startRippleAt(float x, float y){
		// Touches during a running ripple are ignored, and the ripple is not restarted.
		if ( isEnabled() && !animating ) {
			if ( zooming ) {
				startAnimation(zoomAnimation);
			}
			// Radius the ripple grows to
			maxRadius = Math.max(width, height);
			if (rippleType != RippleType.RECTANGLE.ordinal()) {
				maxRadius = maxRadius/2;
			}
			// Limit ripples to padding
			maxRadius -= ripplePadding;

			// DOUBLE ripples always start at the center and ignore the touch point.
			if(centered ||  rippleType == RippleType.DOUBLE.ordinal()) {
				centerX = getMeasuredWidth()/2;
				centerY = getMeasuredHeight()/2;
			} else {
				centerX = x;
				centerY = y;
			}
			animating = true;
			if (rippleType == RippleType.DOUBLE.ordinal()) {
				// Captured again at the start of every DOUBLE ripple.
				drawingCache = getDrawingCache(true);
			}
			invalidate();
		}
	}

	/**
	 * When a touch has already passed through onInterceptTouchEvent, a second ACTION_DOWN here is
	 * ignored because animating is already set.
	 */
	@Override public boolean onTouchEvent(MotionEvent event) {
		// Start the ripple on press; on release notify a parent AdapterView's item click listener
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startRipple(event);
				break;
			case MotionEvent.ACTION_UP:
				if (event.getX() >= 0 && event.getX() < getWidth()
						&& event.getY() >= 0 && event.getY() < getHeight())
					notifyItemClick(event.getEventTime() - event.getDownTime()
							>= ViewConfiguration.getLongPressTimeout());
				break;
			default:
				break;
		}

		return super.onTouchEvent(event);
	}

	@Override public boolean onInterceptTouchEvent(MotionEvent event) {
		// Runs the ripple logic even for touches a child consumes. Its result is ignored, so
		// interception stays as the superclass decides.
		onTouchEvent(event);
		return super.onInterceptTouchEvent(event);
	}

	/**
	 * Calls the parent AdapterView's item click or item long click listener based on parameter given
	 * @param isLongClick Boolean indicating whether the event was a long click
	 */
	private void notifyItemClick(Boolean isLongClick) {
		// Only a direct AdapterView parent is notified. A release held for the long-press timeout
		// is reported as a long click.
		if(getParent() instanceof AdapterView) {
			AdapterView adapter = (AdapterView) getParent();

			int position = adapter.getPositionForView(this);
			long id = adapter.getItemIdAtPosition(position);

			if(isLongClick) {
				if (adapter.getOnItemLongClickListener() != null)
					adapter.getOnItemLongClickListener().onItemLongClick(adapter,
							this, position, id);
			}else {
				if (adapter.getOnItemClickListener() != null)
					adapter.getOnItemClickListener().onItemClick(adapter, this,
							position, id);
			}
		}
	}

	/**
	 * Runnable used to invalidate this view.
	 */
	private final Runnable invalidateRunnable = new Runnable() {
		@Override
		public void run() {
			invalidate();
		}
	};

	/**
	 * Get a copy of the drawing cache clipped to a circle around the
	 * ripple center.
	 * 
	 * @param radius of the ripple effect
	 * @return Bitmap Bitmap of the clipped drawing cache.
	 */
	private Bitmap createClippedBitmap(int radius) {
		// The copy is the size of the cached view, not of the circle.
		Bitmap _bitmap = Bitmap.createBitmap(drawingCache.getWidth(),
				drawingCache.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas _canvas = new Canvas(_bitmap);
		Paint _paint = new Paint();
		Rect _rect = new Rect((int) (centerX - radius),
				(int) (centerY - radius), (int) (centerX + radius),
				(int) (centerY + radius));
		_paint.setAntiAlias(true);
		_canvas.drawARGB(0, 0, 0, 0);
		_canvas.drawCircle(centerX, centerY, radius, _paint);
		// SRC_IN keeps cache pixels only where the circle was drawn, which clips the copy to the
		// circle.
		_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		// Source and destination are the same rectangle, so pixels keep their position.
		_canvas.drawBitmap(drawingCache, _rect, _rect, _paint);
		return _bitmap;
	}

	/* ..:: Getters & Setters for each variable ::.. */

	/**
	 * Set the color of the ripple. See R.color.* for a 
	 * list of all colors.
	 *
	 */
	public void setRippleColor(@ColorRes int color) {
		// Only stored here. The paint takes the new color on the next ripple frame.
		rippleColor = getResources().getColor(color);
	}

	/**
	 * Get the current color of the ripple.
	 *
	 */
	public int getRippleColor() {
		return rippleColor;
	}

	/**
     * 
     * Get the Type of Ripple
     * @see RippleType#SIMPLE
     * @see RippleType#DOUBLE
     * @see RippleType#RECTANGLE
     */
	public RippleType getRippleType() {
		return RippleType.values()[rippleType];
	}

	/**
     * Set the Type of Ripple
     *
     * @see RippleType#SIMPLE
     * @see RippleType#DOUBLE
     * @see RippleType#RECTANGLE
     */
	public void setRippleType(RippleType rippleType) {
		this.rippleType = rippleType.ordinal();
	}

	/**
	 * The center of the Ripple effect is always the center of the view,
     * instead of the position of the Motion Event.
	 */
	public void setCentered(Boolean centered) {
		this.centered = centered;
	}

	/**
	 * Get the Padding within which the ripple would be limited.
	 */
	public int getRipplePadding() {
		return ripplePadding;
	}

	/**
	 * Padding Values for the ripple. All values are the same.
	 */
	public void setRipplePadding(int ripplePadding) {
		this.ripplePadding = ripplePadding;
	}

	/**
     * Will the Layout zoom when the Ripple is clicked?
     */
	public void setZooming(Boolean zooming) {
		this.zooming = zooming;
	}

	/**
	 * Zoom scale of the Layout. (If zooming is enabled)
	 */
	public float getZoomScale() {
		return zoomScale;
	}

	/**
     * 
     * Set the zoom scale of the Layout. (If zooming is enabled)
     * 
     * Scale of Zoom.
     * 
     * For Example:
     * 1.1 will increase the size of the layout by 10%. 
     *
     */
	public void setZoomScale(float zoomScale) {
		this.zoomScale = zoomScale;
	}

	/**
	 * Duration of the zoom animation. In ms.
	 */
	public int getZoomDuration() {
		return zoomDuration;
	}

	/**
	 * Duration of the zoom animation, in ms notation.
	 */
	public void setZoomDuration(int zoomDuration) {
		this.zoomDuration = zoomDuration;
	}

	/**
	 * Get the Ripple duration. 
	 */
	public int getRippleDuration() {
		return rippleDuration;
	}

	/**
     * Set the duration of one complete ripple animation.
     *
     */
	public void setRippleDuration(int rippleDuration) {
		// At 0 or below, the next ripple ends on its first frame.
		this.rippleDuration = rippleDuration;
	}

	/**
     * The duration between two frame updates.
     *
     * In other words not the fps
     *
	 */
	public int getFrameRate() {
		return frameRate;
	}

	/**
     * The duration between two frame updates.
     *
     * In other words not the fps
     *
	 */
	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	/**
	 * Foreground Alpha of the ripple.
	 */
	public int getRippleAlpha() {
		return rippleAlpha;
	}

	/**
	 * Foreground Alpha of the ripple.
	 */
	public void setRippleAlpha(int rippleAlpha) {
		this.rippleAlpha = rippleAlpha;
	}

	/**
     * 
     * Add a listener to know when the animation is complete.
     *
     */
	public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
		this.rippleCompleteListener = listener;
	}
}
