/*
 * Shows a full-screen transparent toast with a message, a success or failure icon and three
 * rotating circles, and closes itself after a delay. Each public show method opens the dialog if
 * needed, sets the text (which restarts the circle animations) and the icon, then posts message 0
 * to the handler. When that message arrives, the handler cancels the last animation and closes the
 * dialog. Only showLoading clears earlier pending closes first. Neither the back key nor an
 * outside touch closes it.
 */
package com.melmerix.tank.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melmerix.tank.R;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.ScreenUtil;
import com.melmerix.tank.view.FlipAnimation;
import com.melmerix.tank.view.TankTextView;

public class LoadingToastDialog extends Dialog {

    private Context context;

    private ImageView outerCircle;

    private ImageView middleCircle;

    private ImageView innerCircle;

    private FlipAnimation rotateAnimation;

    private FrameLayout toastCircle;

    /**
     * showLoading drops pending close messages; the other show methods keep them, so an earlier
     * delay can still close their showing. For example, a showLoading followed by
     * showMessageShort closes after 1 s. rotateAnimation refers only to the animation started
     * last, the inner circle's.
     */
    private Handler loadingDismissHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                rotateAnimation.cancel();
                if (isShowing()) {
                    cancel();
                }
            }
        }
    };
    /**
     * Must be created on a thread with a Looper, usually the main thread, because the handler
     * field binds to the looper of the constructing thread.
     */
    public LoadingToastDialog(Context context) {
        super(context);
        this.context = context;
        // Views are set up in the constructor, so the dialog is ready before its first show.
        setupViews();
    }

    private void setupViews() {
        setCanceledOnTouchOutside(false); // 禁止外部点击按钮

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setContentView(R.layout.toast_universal_use);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        toastCircle = (FrameLayout) findViewById(R.id.toast_circle);
        toastCircle.setVisibility(View.VISIBLE);
        outerCircle = (ImageView) findViewById(R.id.loading_circle_out);
        middleCircle = (ImageView) findViewById(R.id.loading_circle_middle);
        innerCircle = (ImageView) findViewById(R.id.loading_circle_in);
    }

    /**
     * 设置加载动画
     */
    private void startLoadingAnimations(){
        // Each circle turns a full 360 degrees; the outer one runs the opposite way, and the inner
        // one starts 60 degrees ahead.
        startRotation(outerCircle, 0,-360);
        startRotation(middleCircle,  0,360);
        startRotation(innerCircle,  60,420);
    }

    /**
     * 设置旋转动画
     */
    private void startRotation(View target, float from, float to){
        // The pivot is the centre of the view, half of the width and height that ScreenUtil
        // reports.
        float centerX = ScreenUtil.getViewWidth(target)*1.0f/2;//计算圆心位置
        float centerY = ScreenUtil.getViewHeight(target)*1.0f/2;

        Logger.logInfo("centerX-->" + centerX);
        rotateAnimation = new FlipAnimation(context,from,to,
                centerX, centerY, 1, true);
        rotateAnimation.setDuration(6000);//设置动画时间
        rotateAnimation.setRepeatCount(Animation.INFINITE);//循环次数
        // With infinite REVERSE repeats, each circle swings out and back to its start every 12 s
        // instead of spinning on.
        rotateAnimation.setRepeatMode(Animation.REVERSE);//方式
        rotateAnimation.setFillAfter(true);//不会返回

        // Returns input unchanged below 1 and 1 after that, a linear curve.
        Interpolator interpolator = new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                input/=1.0f;
                if (input < 1.0) {
                    return input;
                }
                return  1.0f;
            }
        };

        rotateAnimation.setInterpolator(interpolator);
        target.startAnimation(rotateAnimation);
    }

    /**
     * 设置加载结果图标
     * @param success true成功图标否则失败图标
     */
    private void setResultIcon(boolean success) {
        ImageView bg = (ImageView) findViewById(R.id.toast_bg);
        if(success){
            bg.setImageResource(R.drawable.popdialog_success);
        }else{
            bg.setImageResource(R.drawable.popdialog_failed);
        }
    }

    /**
     * 设置加载文字
     */
    private void showMessage(String message) {
        TankTextView tv = (TankTextView) findViewById(R.id.toast_textview);
        // A fixed width and at most two lines, so a message wraps within that width and shows no
        // more than two lines.
        tv.setWidth((int) context.getResources().getDimension(R.dimen.loading_content_maxwidth));
        tv.setMaxLines(2);
        tv.setTextColor(context.getResources().getColor(R.color.common_color_yellow));
        tv.setText(message);
        // 设置加载动画
        startLoadingAnimations();
    }

    /**
     * 显示加载状态10秒自动消失
     */
    public void showLoading(String message) {
        if (!isShowing()) {
            show();
        }
        showMessage(message);
        setResultIcon(true);
        // A loading toast therefore closes 10 s after its latest call; for example, calls at 0 s
        // and 4 s close it at 14 s.
        loadingDismissHandler.removeMessages(0);
        loadingDismissHandler.sendEmptyMessageDelayed(0, 10000);
    }

    /**
     * 显示短时弹窗1秒消失
     */
    public void showMessageShort(String message) {
        if (!isShowing()) {
            show();
        }
        showMessage(message);
        setResultIcon(true);
        loadingDismissHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * 显示指定时间自动消失
     */
    public void showMessageFor(String message, long time) {
        if (!isShowing()) {
            show();
        }
        showMessage(message);
        setResultIcon(true);
        // time is in milliseconds; 0 or less closes the toast on the next handler run.
        loadingDismissHandler.sendEmptyMessageDelayed(0, time);
    }

    /**
     * 显示失败状态，1秒自动消失
     */
    public void showFailure(String message) {
        if (!isShowing()) {
            show();
        }
        showMessage(message);
        // Only this method shows the failure icon; every other show method sets the success icon.
        setResultIcon(false);
        loadingDismissHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event ){
        // Consumes the back key so the toast closes only through its handler.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
