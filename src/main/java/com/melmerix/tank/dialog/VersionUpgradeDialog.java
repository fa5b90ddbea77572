/*
 * Shows an upgrade message with a confirm button and an optional cancel button, and reports the
 * choice through ConfirmListener. The four-argument constructor stores the text, flag and listener
 * before show(), because show() runs onCreate and initViews reads them. When hideCancel is true,
 * the cancel button is gone and back does not close the dialog.
 */
package com.melmerix.tank.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.melmerix.tank.R;
import com.melmerix.tank.view.TankButton;
import com.melmerix.tank.view.TankTextView;

public class VersionUpgradeDialog extends BaseDialog {

    private String content;
    private boolean hideCancel;
    private ConfirmListener listener;

    public VersionUpgradeDialog(Context context) {
        super(context);
        // The window is sized to fill the screen here in the constructor, before any call to
        // show().
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
    }

    public VersionUpgradeDialog(Context context, String content, boolean hideCancel, ConfirmListener listener) {
        this(context);
        this.content = content;
        this.hideCancel = hideCancel;
        this.listener = listener;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_version_upgrade);
        initViews();
    }

    private void initViews() {
        TankTextView contentView = (TankTextView) findViewById(R.id.pop_window_content);
        TankButton cancelButton = (TankButton) findViewById(R.id.pop_window_cancel);
        TankButton confirmButton = (TankButton) findViewById(R.id.pop_window_confirm);
        contentView.setText(content);
        // The button is only hidden, so its click listener is still attached below.
        if (hideCancel) {
            cancelButton.setVisibility(View.GONE);
        }
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pop_window_cancel:
                    dismiss();
                    // Cancel dismisses first and then notifies, while confirm notifies first and
                    // then dismisses.
                    listener.onCancel();
                    break;
                case R.id.pop_window_confirm:
                    listener.onConfirm();
                    dismiss();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // onCancel is called on back even when hideCancel keeps the dialog open, so the
            // listener can receive it more than once.
            listener.onCancel();
            if (hideCancel) {
                return true;
            } else {
                dismiss();
            }
        }
        // After a dismiss, back still falls through to the default key handling.
        return super.onKeyDown(keyCode, event);
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
