/*
 * Full-screen settings dialog for one player's tank controls: a left- or right-hand layout,
 * trackball or direction mode, speed and turn trim sliders, and two team switches. The control
 * choices live in a JSONObject. loadControlInfo reads it from AccountStore under a per-player key,
 * the toggles and sliders change it in memory, and saveControlInfo writes it back when the close
 * button or back key closes the dialog. The team switches are written to AccountStore as soon as
 * they change. The speed and turn buttons briefly drive the tank through TankService with the
 * current trims so the player can test them, and hold-to-show tips explain the two mode rows in a
 * PopupWindow.
 */
package com.melmerix.tank.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.R;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.data.GameMode;
import com.melmerix.tank.model.Player;
import com.melmerix.tank.services.TankService;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.CustomImageView;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.SoundPlayer;
import com.melmerix.tank.view.TankButton;
import com.melmerix.tank.view.TankTextView;
import com.melmerix.tank.view.TankToggleButton;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlSettingsDialog extends BaseDialog {
    private TankService tankService;
    private Context hostContext;
    /**
     * Mirrors "control_habit" in controlConfig; true selects the right-hand layout.
     */
    private Boolean rightHandFlag = false;
    /**
     * Mirrors "control_mode"; while true, the habit row is dimmed and toggleHabit does nothing.
     */
    private Boolean ballModeFlag = false;
    private SoundPlayer soundPlayer;
    private CloseCallback closeCallback;
    private CustomImageView closeButton;
    private TankButton speedButton;
    private TankButton turnButton;
    private SeekBar speedSeekBar;
    private SeekBar turnSeekBar;
    private LinearLayout habitLayout;
    private LinearLayout modeLayout;
    private CustomImageView habitTip;
    private CustomImageView controlTip;
    private TankTextView habitLeftText;
    private TankTextView habitRightText;
    private TankTextView trackballText;
    private TankTextView directionText;
    private TankToggleButton teamModeToggle;
    private TankToggleButton teamAideToggle;
    /**
     * Recreated on each tip press; every instance shares the single tipView as its content.
     */
    private PopupWindow tipPopup;
    private View tipView;
    private View aideText;
    private TankTextView tipText;
    private ImageView tipIcon;


    /**
     * Holds the unsaved control choices; it stays in memory until saveControlInfo persists it.
     */
    private JSONObject controlConfig;
    /**
     * Nine slider stops with the centre at index 4 (value 50). speedOffset = 4 - index, so offsets
     * run from 4 at the left end to -4 at the right.
     */
    private int[] speedLevels = {0, 12, 25, 37, 50, 62, 75, 87, 100};
    /**
     * Seventeen stops with the centre at index 8 (value 50). turnOffset = index - 8, so offsets
     * run from -8 to 8.
     */
    private int[] turnLevels = {0, 6, 12, 18, 25, 31, 37, 43, 50, 56, 62, 68, 75, 82, 87, 93, 100};
    /**
     * Added to the player's base speed to form lefspd in both test commands.
     */
    private int speedOffset = 0;
    /**
     * Added to rghspd in both test commands.
     */
    private int turnOffset = 0;
    private Player playerState;

    public ControlSettingsDialog(Context context) {
        super(context);
        setContentView(R.layout.tankoperation_seekbar);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initViews(context);
    }

    private void initViews(Context context) {
        closeButton = findViewById(R.id.select_head_cancel_btn);
        speedSeekBar = findViewById(R.id.seek_control_speed);
        turnSeekBar = findViewById(R.id.seek_control_turn);
        speedButton = findViewById(R.id.btn_control_speed);
        turnButton = findViewById(R.id.btn_control_turn);

        habitLayout = findViewById(R.id.ll_control_habit);
        modeLayout = findViewById(R.id.ll_control_moder);
        habitTip = findViewById(R.id.tip_habit);
        controlTip = findViewById(R.id.tip_control);
        habitLeftText = findViewById(R.id.control_habit_left);
        habitRightText = findViewById(R.id.control_habit_right);
        trackballText = findViewById(R.id.control_trackball);
        directionText = findViewById(R.id.control_irection);
        teamModeToggle = findViewById(R.id.setting_team_mode);
        teamAideToggle = findViewById(R.id.setting_team_aide);
        //提示窗口
        tipView = LayoutInflater.from(context).inflate(R.layout.item_tank_control, null);
        // Measuring once with zero (unspecified) specs gives the tip's natural size, which showTip
        // needs to place the popup before it has ever been laid out.
        tipView.measure(0, 0);
        tipIcon = tipView.findViewById(R.id.tip_control_info);
        tipText = tipView.findViewById(R.id.tip_control_text);
        //辅助部分
        aideText = findViewById(R.id.aide_text);
        TextView random_team_control = findViewById(R.id.random_team_control);

        //单人模式且未暂停时显示随机组队开关
        if (TankApplication.getInstance().gameMode == GameMode.GAME_MODE_SINGLE && !TankApplication.getInstance().isTankAiMode) {
            random_team_control.setVisibility(View.VISIBLE);
            teamModeToggle.setVisibility(View.VISIBLE);
        } else {
            random_team_control.setVisibility(View.INVISIBLE);
            teamModeToggle.setVisibility(View.INVISIBLE);
        }

        boolean teamVal = AccountStore.getBoolean("team_mode", false);
        boolean aideVal = AccountStore.getBoolean("team_mode_aide", false);
        Logger.logInfo("设置" + aideVal);
        // Checked states are restored before the listener is attached, so loading them does not
        // write them back to AccountStore.
        teamModeToggle.setChecked(teamVal);
        teamAideToggle.setChecked(aideVal);
        teamModeToggle.setOnCheckedChangeListener(teamCheckListener);
        teamAideToggle.setOnCheckedChangeListener(teamCheckListener);
    }

    public ControlSettingsDialog(Context context, TankService service, SoundPlayer soundPlayer,
                                 CloseCallback closeCallback) {
        // this(context) inflates and binds the views first. hostContext and playerState must be
        // set before loadControlInfo, which reads the player's uuid and resolves colours through
        // hostContext.
        this(context);
        this.closeCallback = closeCallback;
        this.hostContext = context;
        this.soundPlayer = soundPlayer;
        this.tankService = service;
        playerState = TankApplication.getInstance().getPlayer();
        loadControlInfo();
        closeButton.setOnClickListener(controlClickListener);
        speedButton.setOnClickListener(controlClickListener);
        turnButton.setOnClickListener(controlClickListener);
        habitLayout.setOnClickListener(controlClickListener);
        modeLayout.setOnClickListener(controlClickListener);
        habitTip.setOnTouchListener(tipTouchListener);
        controlTip.setOnTouchListener(tipTouchListener);
        speedSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
        turnSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
        // The dialog shows itself, so callers only construct it.
        this.show();
    }

    CompoundButton.OnCheckedChangeListener teamCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Switch changes are saved at once, unlike the JSON settings, which wait until the
            // dialog closes.
            switch (compoundButton.getId()) {
                case R.id.setting_team_mode:
                    if (!b) {
                        AccountStore.saveBoolean("team_mode", false);
                    } else {
                        AccountStore.saveBoolean("team_mode", true);
                    }
                    break;
                case R.id.setting_team_aide:
                    Logger.logInfo("设置" + b);
                    AccountStore.saveBoolean("team_mode_aide", b);
                    break;

                default:
                    break;
            }
        }
    };

    SingleClickListener controlClickListener = new SingleClickListener() {
        @Override
        protected void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.select_head_cancel_btn:
                    // Persists the JSON settings, then notifies the owner and dismisses.
                    saveControlInfo();
                    closeCallback.onClose();
                    dismiss();
                    break;
                case R.id.ll_control_habit:
                    if (soundPlayer != null) {
                        soundPlayer.play("ui_click.mp3");
                    }
                    toggleHabit();
                    break;
                case R.id.ll_control_moder:
                    if (soundPlayer != null) {
                        soundPlayer.play("ui_click.mp3");
                    }
                    toggleBallMode();
                    break;
                case R.id.btn_control_speed:
                    // Test runs use the in-memory offsets, so slider positions can be tried before
                    // they are saved.
                    sendDriveCommand();
                    break;
                case R.id.btn_control_turn:
                    sendTurnPulse();
                    break;
            }

        }
    };

    /**
     * Turn test: lefspd is the base speed plus speedOffset, and rghspd is a fixed 8 plus
     * turnOffset, so turnOffset -2 gives 6. The timer then stops, reverses and stops again, as in
     * sendDriveCommand.
     */
    private void sendTurnPulse() {
        int lefspd = playerState.valueSpeed + speedOffset;
        int rghspd = 8 + turnOffset;
        tankService.sendAim(tankService.getTankAddress(), lefspd, rghspd, false);
        Logger.logInfo("lefspd:" + 175 + speedOffset + "rghspd:" + 25 + turnOffset + "mPlayer.valueSpeed:" + playerState.valueSpeed);
        CountDownTimer dirTimer = new CountDownTimer(2000, 100) {
            int tick = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                tick++;
                if (tick == 10) {
                    tankService.sendReset(tankService.getTankAddress());
                }
                if (tick == 11) {
                    tankService.sendAim(tankService.getTankAddress(), -lefspd, -rghspd, false);
                }
            }

            @Override
            public void onFinish() {
                //发送复位命令
                tankService.sendReset(tankService.getTankAddress());
            }
        };
        dirTimer.start();
    }

    /**
     * Both values start from the player's base speed: base 30 with speedOffset 1 and turnOffset -2
     * gives 31 and 28.
     */
    private void sendDriveCommand() {
        int lefspd = playerState.valueSpeed + speedOffset;
        int rghspd = playerState.valueSpeed + turnOffset;
        Logger.logInfo("lefspd:" + lefspd + "rghspd:" + rghspd + "mPlayer.valueSpeed:" + playerState.valueSpeed);
        tankService.sendAim(tankService.getTankAddress(), lefspd, rghspd, false);
        // Ticks come every 100 ms over 2 s. At tick 10, about one second in, the tank is reset;
        // one tick later the same speeds are sent negated so it moves back; onFinish resets it at
        // the end.
        CountDownTimer dirTimer = new CountDownTimer(2000, 100) {
            int tick = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                tick++;
                if (tick == 10) {
                    tankService.sendReset(tankService.getTankAddress());
                }
                if (tick == 11) {
                    tankService.sendAim(tankService.getTankAddress(), -lefspd, -rghspd, false);
                }
            }

            @Override
            public void onFinish() {
                //发送复位命令
                tankService.sendReset(tankService.getTankAddress());
            }
        };
        dirTimer.start();
    }

    View.OnTouchListener tipTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The listener returns true by default, so the icon keeps receiving the rest of its
            // gesture.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    switch (view.getId()) {
                        case R.id.tip_control:
                            controlTip.setAlpha(1.0F);
                            tipPopup.dismiss();
                            break;
                        case R.id.tip_habit:
                            habitTip.setAlpha(1.0F);
                            tipPopup.dismiss();
                            break;
                    }
                case MotionEvent.ACTION_MOVE:
                    switch (view.getId()) {
                        case R.id.tip_control:
                            // Stops a parent from intercepting the gesture, which would cancel the
                            // press while the tip is still held.
                            controlTip.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                        case R.id.tip_habit:
                            habitTip.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    switch (view.getId()) {
                        case R.id.tip_control:
                            // A press while a tip is already showing is refused, so only one tip
                            // shows at a time.
                            if (tipPopup != null && tipPopup.isShowing()) {
                                return false;
                            } else {
                                // The icon is dimmed while its tip is held; UP or CANCEL restores
                                // full alpha and hides the popup.
                                controlTip.setAlpha(0.3F);
                                showTip(2);
                                return true;
                            }
                        case R.id.tip_habit:
                            if (tipPopup != null && tipPopup.isShowing()) {
                                return false;
                            } else {
                                habitTip.setAlpha(0.3F);
                                showTip(1);
                                return true;
                            }
                    }

            }
            return true;
        }
    };

    /**
     * target 1 explains the hand setting and target 2 the control mode; the picture and text
     * follow the current flag.
     */
    private void showTip(int target) {
        // The old popup is dismissed before a new one takes the shared tipView, since a view can
        // sit in only one parent at a time.
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
        tipPopup = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] location = new int[2];
        switch (target) {
            case 1:
                if (rightHandFlag) {
                    tipIcon.setImageResource(R.drawable.setting_control_right);
                    tipText.setText(hostContext.getResources().getString(R.string.Setting_rightHandControlDirection));
                } else {
                    tipIcon.setImageResource(R.drawable.setting_control_left);
                    tipText.setText(hostContext.getResources().getString(R.string.Setting_leftHandControlDirection));
                }
                habitTip.getLocationOnScreen(location);
                // Places the tip to the right of the icon by the tip's own width and above it by
                // its height. An icon at (100, 400) with a 300x120 tip puts the tip at (400, 280).
                tipPopup.showAtLocation(habitTip, Gravity.NO_GRAVITY,
                        location[0] + tipPopup.getContentView().getMeasuredWidth(),
                        location[1] - tipPopup.getContentView().getMeasuredHeight());
                break;
            case 2:
                if (ballModeFlag) {
                    tipIcon.setImageResource(R.drawable.setting_control_ball);
                    tipText.setText(hostContext.getResources().getString(R.string.Setting_trackball));
                } else {
                    tipIcon.setImageResource(R.drawable.setting_default);
                    tipText.setText(hostContext.getResources().getString(R.string.Setting_direction));
                }
                controlTip.getLocationOnScreen(location);
                tipPopup.showAtLocation(controlTip, Gravity.NO_GRAVITY,
                        location[0] + tipPopup.getContentView().getMeasuredWidth(),
                        location[1] - tipPopup.getContentView().getMeasuredHeight());
                break;
        }
    }

    private void toggleBallMode() {
        ballModeFlag = !ballModeFlag;
        try {
            controlConfig.put("control_mode", ballModeFlag);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (ballModeFlag) {
            habitLayout.setAlpha(0.5F);
        } else {
            habitLayout.setAlpha(1.0F);
        }
        applyModeLayout(ballModeFlag);
    }

    /**
     * Ball mode dims the habit row, swaps the mode row's background and text colours, and hides
     * the aide switch and its label; direction mode restores them.
     */
    private void applyModeLayout(Boolean ball) {
        if (ball) {
            habitLayout.setAlpha(0.5F);
            modeLayout.setBackgroundResource(R.drawable.setting_control_bg);
            trackballText.setTextColor(hostContext.getResources().getColor(R.color.common_color_white));
            directionText.setTextColor(hostContext.getResources().getColor(R.color.common_color_blue));
            aideText.setVisibility(View.INVISIBLE);
            teamAideToggle.setVisibility(View.INVISIBLE);
        } else {
            habitLayout.setAlpha(1);
            modeLayout.setBackgroundResource(R.drawable.setting_control_bg2);
            trackballText.setTextColor(hostContext.getResources().getColor(R.color.common_color_blue));
            directionText.setTextColor(hostContext.getResources().getColor(R.color.common_color_white));
            aideText.setVisibility(View.VISIBLE);
            teamAideToggle.setVisibility(View.VISIBLE);
        }

    }

    private void toggleHabit() {
        // The hand setting is locked while trackball mode is on.
        if (ballModeFlag) {
            return;
        }
        rightHandFlag = !rightHandFlag;
        try {
            controlConfig.put("control_habit", rightHandFlag);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        applyHabitLayout(rightHandFlag);
    }

    /**
     * Right-hand shows the second background with the left label blue; left-hand swaps both.
     */
    private void applyHabitLayout(Boolean isRight) {
        if (isRight) {
            habitLayout.setBackgroundResource(R.drawable.setting_control_bg2);
            habitLeftText.setTextColor(hostContext.getResources().getColor(R.color.common_color_blue));
            habitRightText.setTextColor(hostContext.getResources().getColor(R.color.common_color_white));

        } else {
            habitLayout.setBackgroundResource(R.drawable.setting_control_bg);
            habitLeftText.setTextColor(hostContext.getResources().getColor(R.color.common_color_white));
            habitRightText.setTextColor(hostContext.getResources().getColor(R.color.common_color_blue));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled like the close button: save, notify, dismiss.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //保存信息
            saveControlInfo();
            closeCallback.onClose();
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }


    public interface CloseCallback {
        void onClose();
    }

    private void saveControlInfo() {
        // The key is "control_info" plus the player's uuid, so each player keeps separate
        // settings.
        AccountStore.savePlain("control_info" + playerState.uuid, controlConfig.toString());
    }

    private void loadControlInfo() {
        String data = AccountStore.getPlain("control_info" + playerState.uuid);
        // With no stored data, the dialog starts with an empty config, the right-hand layout,
        // direction mode and centred sliders. Nothing is put into the JSON, so an untouched config
        // saves with no keys, and the opt defaults below rebuild the same state on the next load.
        if (TextUtils.isEmpty(data)) {
            controlConfig = new JSONObject();
            rightHandFlag = true;
            applyHabitLayout(rightHandFlag);
            applyModeLayout(false);
            speedSeekBar.setProgress(50);
            speedSeekBar.setSecondaryProgress(50);
            turnSeekBar.setProgress(50);
            turnSeekBar.setSecondaryProgress(50);
        } else {
            try {
                controlConfig = new JSONObject(data);
                // Missing keys fall back to the same defaults as the empty case.
                ballModeFlag = controlConfig.optBoolean("control_mode", false);
                rightHandFlag = controlConfig.optBoolean("control_habit", true);
                speedOffset = controlConfig.optInt("control_speed", 0);
                turnOffset = controlConfig.optInt("control_turn", 0);
                applyHabitLayout(rightHandFlag);
                applyModeLayout(ballModeFlag);
                Logger.logInfo("isModerBall:" + ballModeFlag + "isControlRight:" + rightHandFlag + "speed:" + speedLevels[4 + speedOffset] + "turn:" + turnLevels[8 + turnOffset]);
                // Turns the offsets back into stops: speed index is 4 - speedOffset and turn index
                // is 8 + turnOffset. speedOffset 1 gives index 3 (37), and turnOffset -2 gives
                // index 6 (37).
                speedSeekBar.setProgress(speedLevels[4 - speedOffset]);
                speedSeekBar.setSecondaryProgress(speedLevels[4 - speedOffset]);
                turnSeekBar.setProgress(turnLevels[8 + turnOffset]);
                turnSeekBar.setSecondaryProgress(turnLevels[8 + turnOffset]);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Snaps each slider to its stops and tracks the matching offset; offsets go into controlConfig
     * only when a drag ends.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.seek_control_speed:
                    Logger.logInfo("progress" + progress);
                    // There is no break here. After progress snaps up to the next stop, the
                    // following pass matches it exactly and sets the offset from that index. For
                    // example, 30 lies between 25 and 37, snaps to 37, and the next pass sets
                    // speedOffset = 4 - 3 = 1.
                    for (int i = 0; i < speedLevels.length; i++) {
                        if (i < speedLevels.length - 1 && progress > speedLevels[i] && progress < speedLevels[i + 1]) {
                            progress = speedLevels[i + 1];
                            Logger.logInfo("速度" + speedLevels[i + 1]);
                            speedOffset = 4 - (i);
                        } else if (progress == speedLevels[i]) {
                            progress = speedLevels[i];
                            Logger.logInfo("速度22222222" + speedLevels[i]);
                            speedOffset = 4 - (i);
                        }
                    }
                    seekBar.setProgress(progress);
                    seekBar.setSecondaryProgress(progress);
                    Logger.logInfo("progress" + progress);
                    break;
                case R.id.seek_control_turn:
                    Logger.logInfo("progress" + progress);
                    for (int i = 0; i < turnLevels.length; i++) {
                        if (i < turnLevels.length - 1 && progress > turnLevels[i] && progress < turnLevels[i + 1]) {
                            progress = turnLevels[i + 1];
                            Logger.logInfo("转向");
                            turnOffset = (i) - 8;
                            break;
                        } else if (progress == turnLevels[i]) {
                            progress = turnLevels[i];
                            Logger.logInfo("转向222222");
                            turnOffset = (i) - 8;
                        }
                    }
                    seekBar.setProgress(progress);
                    seekBar.setSecondaryProgress(progress);
                    Logger.logInfo("progress" + progress);
                    break;
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Logger.logInfo("开始滑动seekbar");

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Logger.logInfo("结束滑动");
            // The end of a drag records the current offset in controlConfig and plays the click
            // sound; the JSON is persisted only when the dialog closes.
            switch (seekBar.getId()) {
                case R.id.seek_control_speed:
                    try {
                        controlConfig.put("control_speed", speedOffset);
                        Logger.logInfo("左轮速度为：" + controlConfig.optInt("control_speed"));
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    if (soundPlayer != null) {
                        soundPlayer.play("ui_click.mp3");
                    }
                    break;
                case R.id.seek_control_turn:
                    try {
                        controlConfig.put("control_turn", turnOffset);
                        Logger.logInfo("右轮速度为：" + controlConfig.optInt("control_turn"));
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    if (soundPlayer != null) {
                        soundPlayer.play("ui_click.mp3");
                    }
                    break;
            }
        }
    }
}
