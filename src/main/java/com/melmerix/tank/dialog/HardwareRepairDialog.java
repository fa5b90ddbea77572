/*
 * Shows vehicle repair states in a full-screen dialog that reports retry and cancel back to the
 * caller. The three-argument constructor stores the context, callback and sound player, then
 * shows. The first show runs onCreate, which inflates the layout and binds the views, so the show
 * and setter methods work only after that. Callers switch between the repair panel (success,
 * network failure or fetching text) and the two-person panel with its spinning ring. The back key
 * is swallowed and cancel does not dismiss, so closing is left to whoever owns the callback.
 */
package com.melmerix.tank.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melmerix.tank.R;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.SoundPlayer;
import com.melmerix.tank.view.TankButton;
import com.melmerix.tank.view.TankTextView;

/**
 * 车辆修复弹窗
 */
public class HardwareRepairDialog extends BaseDialog {

    private LinearLayout repairContainer;
    private FrameLayout doubleZegaContainer;
    private ImageView repairBg;
    private ImageView repairTips;
    private TankTextView repairDesc;
    private ImageView repairCircle;
    private Animation rotateAnimation;
    private TankTextView doubleZegaDesc;

    public interface RepairCallback{
        public void onRetry();
        public void onCancel();
    }
    private RepairCallback callback;
    private SoundPlayer soundPlayer;
    private Context context;
    /**
     * Fields are assigned before show() because onCreate, run by the first show, reads context to
     * load strings and the animation.
     */
    public HardwareRepairDialog(Context context, SoundPlayer soundPlayer, RepairCallback callback) {
        this(context);
        this.context = context;
        this.callback = callback;
        this.soundPlayer = soundPlayer;
        show();
        if(soundPlayer != null){
            soundPlayer.play("menushow.mp3");
        }
    }

    /**
     * Sets no context, callback or sound player; the three-argument constructor uses it to reach
     * the base class.
     */
    public HardwareRepairDialog(Context context) {
        super(context);
    }

    /**
     * 显示获取其他ZEGA数据的提示
     */
    public void showFetchingData() {
        // Only changes the text; panel visibility stays as the last show method left it.
        repairDesc.setText(context.getResources().getString(R.string.SearchTank_ware_getOtherZEGA_data));
    }

    /**
     * 显示修复成功
     */
    public void showRepairSuccess() {
        // Shows the repair panel and hides both two-person views, which undoes
        // showDoubleZegaAnimation.
        repairContainer.setVisibility(View.VISIBLE);
        doubleZegaContainer.setVisibility(View.GONE);
        doubleZegaDesc.setVisibility(View.GONE);
        repairBg.setImageResource(R.drawable.repair_car_people);
        repairTips.setImageResource(R.drawable.repair_tips_ok);
        repairDesc.setText(context.getResources().getString(R.string.SearchTank_ware_repair_success));
    }

    /**
     * 显示网络连接失败
     */
    public void showNetworkFailed() {
        // Same layout switch as showRepairSuccess, differing only in the tip image and the text.
        repairContainer.setVisibility(View.VISIBLE);
        doubleZegaContainer.setVisibility(View.GONE);
        doubleZegaDesc.setVisibility(View.GONE);
        repairBg.setImageResource(R.drawable.repair_car_people);
        repairTips.setImageResource(R.drawable.repair_tips_error);
        repairDesc.setText(context.getResources().getString(R.string.SearchTank_ware_get_network_failed));
    }

    /**
     * 显示双人ZEGA的动画
     */
    public void showDoubleZegaAnimation(){
        repairContainer.setVisibility(View.GONE);
        doubleZegaContainer.setVisibility(View.VISIBLE);
        doubleZegaDesc.setVisibility(View.VISIBLE);

        // Returns input unchanged below 1 and 1 from there on, a linear curve; dividing by 1.0f
        // changes nothing.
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
        // Attaches the counter-clockwise animation, with the linear curve set above, to the ring.
        repairCircle.setAnimation(rotateAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hardware_repair);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Views are bound here, after setContentView, because findViewById needs the inflated
        // layout.
        bindViews();
    }

    public void setDesc(String message) {
        repairDesc.setText(message);
    }

    private void bindViews() {
        repairContainer = (LinearLayout) findViewById(R.id.hardware_repair_container);
        repairBg = (ImageView) findViewById(R.id.hardware_repair_bg);
        repairTips = (ImageView) findViewById(R.id.hardware_repair_tips);
        repairDesc = (TankTextView) findViewById(R.id.hardware_repair_desc);
        // 双人ZEGA用
        doubleZegaContainer = (FrameLayout) findViewById(R.id.hardware_repair_doublezega_con);
        repairCircle = (ImageView) findViewById(R.id.hardware_repair_circle);
        doubleZegaDesc = (TankTextView) findViewById(R.id.hardware_repair_doublezega_desc);
        // Loaded once per creation; showDoubleZegaAnimation reuses it and only swaps its
        // interpolator.
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_animator_ccw);

        ImageView cancelBtn  = (ImageView) findViewById(R.id.dialog_cancel);
        TankButton repairOkBtn = (TankButton) findViewById(R.id.hardware_repair_ok);
        repairOkBtn.setOnClickListener(clickListener);
        cancelBtn.setOnClickListener(clickListener);
    }

    SingleClickListener clickListener = new SingleClickListener() {

        @Override
        protected void onSingleClick(View v) {
            switch (v.getId()){
                case R.id.dialog_cancel:
                    // 关闭，需要告诉外部，取消
                    if(soundPlayer != null){
                        soundPlayer.play("menuhide.mp3");
                    }
                    // The dialog stays open, and the callback decides whether to dismiss. The
                    // callback is used without a null check, so it must come from the
                    // three-argument constructor.
                    callback.onCancel();
                    break;
                case R.id.hardware_repair_ok:
                    if(soundPlayer != null){
                        soundPlayer.play("ui_click.mp3");
                    }
                    callback.onRetry();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Disable back key
        if(keyCode==KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
