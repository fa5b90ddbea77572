/*
 * Shows the game rules in a full-screen dialog that opens as soon as it is constructed. Its cancel
 * button plays a sound and closes it.
 */
package com.melmerix.tank.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melmerix.tank.R;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.SoundPlayer;

/**
 * 规则弹窗
 */
public class GameRuleDialog extends BaseDialog {

    private Context context;
    private SoundPlayer soundPlayer;

    /**
     * Builds the content, binds the button and shows at once, so a caller only has to construct
     * it. The sound player may be null, and then no sound plays.
     */
    public GameRuleDialog(Context context, SoundPlayer soundPlayer) {
        super(context);
        this.context = context;
        this.soundPlayer = soundPlayer;
        setupLayout();
        bindViews();
        show();
    }

    private void setupLayout() {
        setContentView(R.layout.dialog_game_rule);
        // Stretches the window to fill the screen in both directions after the content is set.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void bindViews() {
        ImageView cancelBtn = (ImageView) findViewById(R.id.select_head_cancel_btn);
        cancelBtn.setOnClickListener(clickListener);
    }

    /**
     * The only hook overridden is onSingleClick from SingleClickListener, and only the cancel
     * button id is handled.
     */
    SingleClickListener clickListener = new SingleClickListener() {

        @Override
        protected void onSingleClick(View v) {
            switch (v.getId()){
                case R.id.select_head_cancel_btn:
                    if(soundPlayer != null){
                        soundPlayer.play("menuhide.mp3");
                    }
                    Logger.logInfo("选择技能弹窗消失");
                    dismiss();
                    break;
            }
        }
    };
}
