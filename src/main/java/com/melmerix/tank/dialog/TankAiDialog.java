/*
 * Shows a full-screen dialog that waits for the AI tank to connect and then lets the player start
 * AI mode. While it waits, a progress ring spins and the AI tank image pulses. Owner code calls
 * onConnected to stop both animations, show the start button and swap in the AI tank image, and
 * onDisconnected to return to the waiting state. Start sets the application's isTankAiMode flag
 * and launches TankOperation with the tank address. Close or Back calls callback.onCancel before
 * dismissing, and holding the tip icon shows a popup until the touch ends.
 */
package com.melmerix.tank.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.melmerix.tank.R;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.pages.TankOperation;
import com.melmerix.tank.services.TankService;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.CustomImageView;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.SoundPlayer;
import com.melmerix.tank.view.TankButton;
import com.melmerix.tank.view.TankTextView;

/**
 * 坦克AI模式连接弹窗
 */
public class TankAiDialog extends BaseDialog {

    private ImageView tankView;
    private ImageView progressView;
    private ImageView tankAiView;
    private TankTextView tipTitleView;
    private TankTextView tipDescView;
    private ImageView tipIconView;
    private PopupWindow tipPopupWindow;
    private View tipView;
    private Context context;
    private SoundPlayer soundPlayer;
    private TankService tankService;
    private TankButton startButton;
    private RotateAnimation turnAnimation;
    private AlphaAnimation alphaAnimation;
    private TankAiCallback callback;
    private boolean connected;
    private TankApplication app;

    /**
     * The content view is set before initViews so its view lookups resolve; the waiting animations
     * start in initViews, before show.
     */
    public TankAiDialog(Context context, SoundPlayer soundPlayer, TankService tankService, boolean connected, TankAiCallback callback) {
        super(context);
        this.callback = callback;
        this.context = context;
        this.soundPlayer = soundPlayer;
        this.tankService = tankService;
        this.connected = connected;
        app = TankApplication.getInstance();
        setupContentView();
        initViews();
        show();
    }

    public interface TankAiCallback {
        void onCancel();
    }

    private void setupContentView() {
        setContentView(R.layout.dialog_tankai_mode);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initViews() {
        tankView = (ImageView) findViewById(R.id.iv_tank);
        tankAiView = (ImageView) findViewById(R.id.iv_tankAi);
        progressView = (ImageView) findViewById(R.id.iv_tankAi_progress);
        tipTitleView = (TankTextView) findViewById(R.id.tv_tankai_textdec);
        tipDescView = (TankTextView) findViewById(R.id.tankai_gamedec);
        tipIconView = (ImageView) findViewById(R.id.iv_tips);
        startButton = (TankButton) findViewById(R.id.tankai_start);
        // The player's tank picture comes from the secondary config's level value.
        tankView.setImageResource(TankApplication.getInstance().getSecondaryConfig().getLevelValue());
        // Opening state matches onDisconnected: ring visible and start button hidden.
        progressView.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.INVISIBLE);
        tipTitleView.setText(context.getString(R.string.Play_tankAi_follower));
        tipDescView.setText(context.getString(R.string.Play_tankAi_disconnectDesc));
        startAnimations();
        CustomImageView cancelButton = (CustomImageView) findViewById(R.id.select_head_cancel_btn);
        cancelButton.setOnClickListener(actionListener);
        startButton.setOnClickListener(actionListener);
        tipIconView.setOnTouchListener(touchListener);
        // Inflated once and measured with unspecified specs (0, 0), so showTip can read its
        // measured size before it is ever laid out.
        tipView = LayoutInflater.from(context).inflate(R.layout.item_tankai_tip, null);
        tipView.measure(0, 0);
    }

    /** 旋转和闪烁动画 */
    private void startAnimations() {
        // One full turn about the view's centre every 3000 ms, repeating without end.
        turnAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        turnAnimation.setDuration(3000);
        turnAnimation.setRepeatCount(Animation.INFINITE);
        turnAnimation.setFillAfter(false);
        // Returns its input capped at 1.0, so progress stays linear; for example, an input of 0.4
        // gives 0.4.
        Interpolator interpolator = new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                float result;
                float i = input / 1;
                if (i < 1.0f) {
                    result = i;
                } else {
                    result = 1.0f;
                }
                return result;
            }
        };
        turnAnimation.setInterpolator(interpolator);
        progressView.startAnimation(turnAnimation);

        // Fades between 0.3 and 1.0 alpha over 2000 ms, reversing direction on each repeat for a
        // pulse.
        alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        alphaAnimation.setDuration(2000);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setInterpolator(interpolator);
        alphaAnimation.setFillAfter(false);
        tankAiView.startAnimation(alphaAnimation);
    }

    /**
     * Close goes through cancelDialog; start plays the hide sound and leaves for TankOperation
     * without dismissing this dialog or calling the callback.
     */
    SingleClickListener actionListener = new SingleClickListener() {
        @Override
        protected void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.select_head_cancel_btn:
                    cancelDialog();
                    break;
                case R.id.tankai_start:
                    if (soundPlayer != null) {
                        soundPlayer.play("menuhide.mp3");
                    }
                    // isTankAiMode is set before leaving for TankOperation. context must be an
                    // Activity for the transition override below.
                    app.isTankAiMode = true;
                    Intent tankIntent = new Intent(context, TankOperation.class);
                    tankIntent.putExtra("isModeTankAI", true);
                    tankIntent.putExtra("address", app.tankAddress);
                    context.startActivity(tankIntent);
                    ((Activity) context).overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
                    break;
            }
        }
    };

    /**
     * Shared by the close button and Back: callback.onCancel runs before dismiss, so the owner
     * hears of the cancel while the dialog is still showing.
     */
    private void cancelDialog() {
        if (soundPlayer != null) {
            soundPlayer.play("menuhide.mp3");
        }
        callback.onCancel();
        dismiss();
    }

    /**
     * Returns true for every event so the icon keeps the gesture and gets the matching UP or
     * CANCEL. Each DOWN builds a new popup in showTip, and UP or CANCEL dismisses the latest one.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    showTip();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    tipPopupWindow.dismiss();
                    break;
            }
            return true;
        }
    };

    /**
     * Places the popup's top-left corner one tip width to the right of the icon's left edge and
     * one tip height above its top, using the size measured in initViews. An icon at (100, 500)
     * with a 200 by 80 tip puts the popup at (300, 420).
     */
    private void showTip() {
        tipPopupWindow = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] coords = new int[2];
        tipIconView.getLocationOnScreen(coords);
        tipPopupWindow.showAtLocation(tipIconView, Gravity.NO_GRAVITY, coords[0] + tipPopupWindow.getContentView().getMeasuredWidth(), coords[1]
                - tipPopupWindow.getContentView().getMeasuredHeight());
    }

    /**
     * Back is consumed and handled like the close button; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns to the waiting state: ring shown and spinning again, start hidden, the AI image
     * reset to the transparent placeholder with its pulse restarted, and the waiting prompt
     * restored.
     */
    public void onDisconnected() {
        progressView.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.INVISIBLE);
        tankAiView.setImageResource(R.drawable.home_car_transparent);
        progressView.startAnimation(turnAnimation);
        tankAiView.startAnimation(alphaAnimation);
        tipTitleView.setText(context.getString(R.string.Play_tankAi_follower));
        // getDimension already returns pixels, so the size is applied in pixel units to avoid
        // scaling it a second time.
        tipTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.common_textsize_middle));
        Logger.logInfo("textSize=" + context.getResources().getDimension(R.dimen.common_textsize_middle));
        tipDescView.setText(context.getString(R.string.Play_tankAi_disconnectDesc));
    }

    /**
     * Cancels both animations and clears them from their views so the ring and tank image stop
     * moving. It then shows the start button, sets the AI tank picture from the tertiary config at
     * full opacity, hides the ring and shows the connected text in white.
     */
    public void onConnected() {
        if (turnAnimation != null) {
            turnAnimation.cancel();
        }
        if (alphaAnimation != null) {
            alphaAnimation.cancel();
        }
        progressView.clearAnimation();
        tankAiView.clearAnimation();
        startButton.setVisibility(View.VISIBLE);
        tankAiView.setImageResource(app.getTertiaryConfig().getLevelValue());
        tankAiView.setAlpha(1.0f);
        progressView.setVisibility(View.GONE);
        tipTitleView.setText(context.getString(R.string.Play_tankAi_follower_connect_success));
        tipDescView.setText(context.getString(R.string.Play_tankAi_ConnectDesc));
        tipDescView.setTextColor(Color.WHITE);
    }

    /**
     * Applies the tertiary config's level value to the AI tank image again, the same picture
     * onConnected sets; it replaces the placeholder even while waiting.
     */
    public void refreshTankImage() {
        tankAiView.setImageResource(app.getTertiaryConfig().getLevelValue());
    }
}
