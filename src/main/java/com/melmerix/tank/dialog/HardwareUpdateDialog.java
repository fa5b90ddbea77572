/*
 * Shows vehicle upgrade progress in a full-screen dialog with a spinning ring, a percentage and a
 * bar cropped from a full-width image. The constructor plays the show sound and then shows. The
 * first show runs onCreate, which decodes the bar image before binding the views and starting the
 * ring. Callers then drive it with showReadyToUpgrade, setProgress and showUpdateEnd, and the back
 * key is swallowed.
 */
package com.melmerix.tank.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.melmerix.tank.R;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.CustomToast;
import com.melmerix.tank.view.SoundPlayer;
import com.melmerix.tank.view.TankTextView;

public class HardwareUpdateDialog extends BaseDialog{

    /** 车辆升级弹窗进度数字 */
    private TankTextView progressNumber;
    private TankTextView updateDesc;
    private ImageView updateCircle;

    private ImageView progressBar;
    /** 加载框 */
    private CustomToast loadingDialog;

    private Context context;

    private Bitmap progressBitmap;

    private int bitmapWidth;
    private int bitmapHeight;

    private SoundPlayer soundPlayer;

    public HardwareUpdateDialog(Context context, SoundPlayer soundPlayer) {
        super(context);
        this.context = context;
        this.soundPlayer = soundPlayer;
        if (soundPlayer != null){
            soundPlayer.play("menushow.mp3");
        }
        show();
    }

    /**
     * percent is a fraction from 0 to 1. With percent 0.45 and a 400 px image, width is 180, the
     * text reads 45% and the bar shows the left 180 px. Values above 1 give a width past the image
     * edge, which createBitmap rejects.
     */
    public void setProgress(double percent){
        Logger.logInfo("percent:" + percent);
        updateDesc.setText(context.getResources().getString(R.string.SearchTank_upgrading));
        int width = (int)(percent*bitmapWidth);
        progressNumber.setText((int)(percent*100)+"%");
        // When percent times the image width is under 1 px, the text still updates but the bar
        // keeps its previous image or stays hidden.
        if (width <= 0 ) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        Bitmap currentBitmap =  Bitmap.createBitmap(progressBitmap, 0,0,width,bitmapHeight);//从bitmap的左上角 ，截取 x宽度，y高度的尺寸
        progressBar.setImageBitmap(currentBitmap);
    }

    /**
     * 显示开始升级状态描述
     */
    public void showReadyToUpgrade(){
        updateDesc.setText(context.getResources().getString(R.string.SearchTank_readyToUpgrade));
    }

    /**
     * 显示结束升级状态描述
     */
    public void showUpdateEnd(){
        Logger.logInfo("updateEnd");
        progressNumber.setText("100%");
        // The success message goes through the CustomToast made in bindViews; the dialog itself
        // stays open.
        loadingDialog.showSuccess(context.getResources().getString(R.string.SearchTank_upgradSuccess));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hardware_update);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Decodes the bar image once here; setProgress crops from it on every call.
        loadProgressBitmap();
        bindViews();
    }

    private void bindViews() {
        loadingDialog = new CustomToast(context);
        progressNumber = (TankTextView) findViewById(R.id.update_car_prog_number);
        updateDesc = (TankTextView) findViewById(R.id.update_car_desc);
        updateCircle = (ImageView) findViewById(R.id.update_car_circle);
        progressBar = (ImageView) findViewById(R.id.update_car_prog);
        startCircleAnimation();
    }

    /**
     * 启动圆环动画
     */
    private void startCircleAnimation() {
        Animation rotateAnimation  = AnimationUtils.loadAnimation(context, R.anim
                .hardware_update_circle);
        updateCircle.startAnimation(rotateAnimation);
    }

    private void loadProgressBitmap(){
        progressBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.update_progress); //加载应使用的图片
        bitmapWidth = progressBitmap.getWidth();
        bitmapHeight = progressBitmap.getHeight();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Disable back key
        if(keyCode==KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
