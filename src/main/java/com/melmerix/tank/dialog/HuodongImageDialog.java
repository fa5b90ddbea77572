/*
 * Shows an event image with a title in a dialog. Tapping the image opens a share web dialog for
 * the event page and closes this one, while the cancel button closes it with a sound. Layout and
 * bindings are set in the constructor, and the dialog shows only when the owning Activity is not
 * finishing.
 */
package com.melmerix.tank.dialog;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmerix.tank.R;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.SoundPlayer;
import com.melmerix.tank.view.TankImageView;

import org.json.JSONObject;

/**
 * 活动图片弹窗
 */
public class HuodongImageDialog extends BaseDialog {

    private Context context;
    private SoundPlayer soundPlayer;
    private String imageUrl;
    private String pageUrl;
    private JSONObject config;
    /**
     * shareEnabled and config are only passed through to ShareWebDialog, apart from the title read
     * from config.
     */
    private boolean shareEnabled;
    /**
     * 活动信息，用于分享接口
     *
     * @param imageUrl    图片地址
     * @param config      活动信息
     */
    public HuodongImageDialog(Context context, SoundPlayer soundPlayer, String imageUrl, String pageUrl,
                              JSONObject config, boolean shareEnabled) {
        // context must be an Activity, because showIfActive casts it.
        super(context);
        this.context = context;
        this.soundPlayer = soundPlayer;
        this.imageUrl = imageUrl;
        this.pageUrl = pageUrl;
        this.config = config;
        this.shareEnabled = shareEnabled;
        setupLayout();
        bindViews();
        showIfActive(context);
    }

    private void showIfActive(Context context) {
        if (!((Activity) context).isFinishing()) {// Activity 正在结束时不显示
            show();
        }
    }

    private void setupLayout() {
        // Content is set in the constructor, so bindViews can find the views before the dialog is
        // shown.
        setContentView(R.layout.dialog_huodong_img);
    }

    private void bindViews() {
        TankImageView cancelBtn  = (TankImageView) findViewById(R.id.cancel_btn);
        SimpleDraweeView huodongImg = (SimpleDraweeView) findViewById(R.id.huodong_img);
        TextView huodongTitle = (TextView) findViewById(R.id.huodong_title);
        // The title shown comes from config's "title" field. A null config or a missing key gives
        // an empty title.
        huodongTitle.setText(config == null ? "" : config.optString("title"));
        // SimpleDraweeView loads the image from the parsed imageUrl.
        huodongImg.setImageURI(Uri.parse(imageUrl));
        cancelBtn.setOnClickListener(clickListener);
        // Both views share one listener, which switches on the view id.
        huodongImg.setOnClickListener(clickListener);
    }

    SingleClickListener clickListener = new SingleClickListener() {
        @Override
        protected void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.cancel_btn:
                    if (soundPlayer != null) {
                        soundPlayer.play("menuhide.mp3");
                    }
                    Logger.logInfo("弹窗消失");
                    dismiss();
                    break;
                case R.id.huodong_img:
                    // pageUrl is used only here, passed on to ShareWebDialog. The new dialog is not
                    // kept.
                    new ShareWebDialog(HuodongImageDialog.this.context,pageUrl, config, shareEnabled);// 分享活动
                    // This dialog closes right after the share dialog is created, so only the new
                    // one stays on screen.
                    dismiss();
                    break;
            }
        }
    };
}
