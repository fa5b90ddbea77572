/*
 * The card is built from the constructor arguments. A null amount switches to the new-tank text
 * and hides the icon; otherwise kind picks the gold or coin icon, and the amount is shown after a
 * plus sign. Both exits go through confirm(), which dismisses and then calls the listener.
 */
package com.melmerix.tank.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melmerix.tank.R;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.SoundPlayer;
import com.melmerix.tank.view.TankButton;
import com.melmerix.tank.view.TankTextView;

/**
 * "You received ..." card, shown on construction: gold or coins with their amount (sign-in reward,
 * purchase), or, without an amount, the reward for binding a new tank. Confirm and back both close
 * it and tell the listener.
 */
public class RewardDialog extends BaseDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private Context context;
    private SoundPlayer soundPlayer;
    private String kind;
    private String amount;
    private OnConfirmListener listener;

    /**
     * Passes null sound, kind and amount, which gives the new-tank text and no sound.
     */
    public RewardDialog(Context context, OnConfirmListener listener) {
        this(context, null, null, null, listener);
    }

    /**
     * kind is "gold" for gold; anything else is shown as coins.
     */
    public RewardDialog(Context context, SoundPlayer soundPlayer, String kind, String amount, OnConfirmListener listener) {
        super(context);
        this.context = context;
        this.soundPlayer = soundPlayer;
        this.kind = kind;
        this.amount = amount;
        this.listener = listener;
        setupLayout();
        bindViews();
        show();
        // The sound plays after show() and only when a player is given.
        if (soundPlayer != null) {
            soundPlayer.play("gold_reward.mp3");
        }
    }

    private void setupLayout() {
        setContentView(R.layout.dialog_reward);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void bindViews() {
        ImageView icon = (ImageView) findViewById(R.id.reward_icon);
        TankTextView number = (TankTextView) findViewById(R.id.reward_num);
        TankButton confirmButton = (TankButton) findViewById(R.id.reward_confirm);
        // The amount alone picks the layout; kind is ignored here.
        if (amount == null) {
            icon.setVisibility(View.GONE);
            number.setText(context.getResources().getString(R.string.AddNewCar_toBeSuccessful));
        } else {
            // Any kind other than "gold", null included, gets the coin drawable.
            icon.setImageResource("gold".equals(kind) ? R.drawable.login_regard_gold : R.drawable.login_regard_diamond);
            // The amount is shown as given and is never parsed, so "100" shows "+100".
            number.setText("+" + amount);
        }
        confirmButton.setOnClickListener(clickListener);
    }

    /**
     * The listener must be non-null. It runs after the dialog is closed.
     */
    private void confirm() {
        dismiss();
        listener.onConfirm();
    }

    SingleClickListener clickListener = new SingleClickListener() {
        @Override
        protected void onSingleClick(View v) {
            // Only the confirm button is wired to this listener.
            if (v.getId() == R.id.reward_confirm) {
                confirm();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back counts as confirming, so the listener is told in this case too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirm();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
