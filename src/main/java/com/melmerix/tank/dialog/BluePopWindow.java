/*
 * Full-screen blue popup used in two modes, picked by constructor: an exit dialog with a settings
 * button, or a one-button message dialog. Both chain to the base constructor, which inflates the
 * layout and finds the views; each mode then wires its listeners and shows the dialog.
 * ButtonClickListener routes taps by view id to dismiss, to the exit callback, or to the control
 * settings dialog, whose close is passed on to the settings callback. The back key dismisses in
 * both modes and, in message mode with exitOnBack set, also fires the exit callback.
 */
package com.melmerix.tank.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melmerix.tank.R;
import com.melmerix.tank.services.TankService;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.SoundPlayer;
import com.melmerix.tank.view.TankButton;
import com.melmerix.tank.view.TankTextView;

public class BluePopWindow extends BaseDialog {

    private ExitCallback exitCallback;
    private SettingsDoneCallback settingsCallback;
    private TankTextView messageView;
    private TankButton exitButton, settingButton;
    private ImageView cancelView;
    private RelativeLayout background;

    private Context context;
    private TankService service;
    private SoundPlayer soundPlayer;
    private boolean exitOnBack;

    /**
     * Only builds the window. It does not show it and sets no listeners, so the views do nothing
     * until a mode constructor wires them.
     */
    public BluePopWindow(Context context) {
        super(context);
        setContentView(R.layout.dialog_blue_pop_window);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        messageView = (TankTextView) findViewById(R.id.pop_window_textview);
        exitButton = (TankButton) findViewById(R.id.pop_window_exit);
        settingButton = (TankButton) findViewById(R.id.pop_window_setting);
        cancelView = (ImageView) findViewById(R.id.pop_window_cancel);
        background = (RelativeLayout) findViewById(R.id.pop_window_bg);
    }

    // Dialog to exit game or open control settings
    public BluePopWindow(Context context, ExitCallback exitCallback, TankService service, SoundPlayer soundPlayer, SettingsDoneCallback settingsCallback) {
        this(context);
        // These fields are set only in this mode. Message mode leaves them null and hides the
        // settings button, so openSettings is reached only from here.
        this.context = context;
        this.service = service;
        this.soundPlayer = soundPlayer;
        this.exitCallback = exitCallback;
        this.settingsCallback = settingsCallback;
        exitButton.setOnClickListener(new ButtonClickListener());
        settingButton.setOnClickListener(new ButtonClickListener());
        cancelView.setOnClickListener(new ButtonClickListener());
        settingButton.setVisibility(View.VISIBLE);

        // context must be an Activity, or the cast in showIfNotFinishing fails.
        showIfNotFinishing(context);
    }

    // Dialog with a message and one button; if exitOnBack is true, the back key also triggers the exit callback
    public BluePopWindow(Context context, String message, String buttonMessage, boolean exitOnBack, ExitCallback exitCallback) {
        this(context);
        this.exitCallback = exitCallback;
        this.exitOnBack = exitOnBack;
        // With exitOnBack the cancel icon is removed, which leaves the button or the back key as
        // the ways out, and both run the exit callback.
        if(this.exitOnBack) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setOnClickListener(new ButtonClickListener());
        }

        messageView.setText(message);
        exitButton.setText(buttonMessage);
        exitButton.setOnClickListener(new ButtonClickListener());

        settingButton.setVisibility(View.GONE);

        if(!isShowing()) {
            showIfNotFinishing(context);
        }
    }

    /**
     * Skips show() while the activity is finishing, so no window is attached to an activity that
     * is going away.
     */
    private void showIfNotFinishing(Context context) {
        if (!((Activity) context).isFinishing()) {
            show();
        }
    }

    private void openSettings() {
        // The popup stays open under the settings dialog; settingsCallback runs only when that
        // dialog reports its close.
        new ControlSettingsDialog(context, service, soundPlayer, new ControlSettingsDialog.CloseCallback() {
            @Override
            public void onClose() {
                settingsCallback.onDone();
            }
        });
    }

    public class ButtonClickListener extends SingleClickListener {

        @Override
        protected void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.pop_window_exit:
                    // The popup is dismissed before onExit runs, so the caller acts with it
                    // already gone.
                    dismiss();
                    exitCallback.onExit();
                    break;
                case R.id.pop_window_setting:
                    if (soundPlayer != null) {
                        soundPlayer.play("menushow.mp3");
                    }
                    openSettings();
                    break;
                case R.id.pop_window_cancel:
                    dismiss();
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            // Back dismisses in every mode. Only with exitOnBack is the key consumed and the exit
            // callback run; otherwise default key handling continues.
            if(exitOnBack) {
                exitCallback.onExit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface ExitCallback {
        void onExit();
    }

    public interface SettingsDoneCallback {
        void onDone();
    }

}
