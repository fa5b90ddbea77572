/*
 * There are two exits, and both dismiss before the callback runs. Confirm reports onConfirm, while
 * the X and back share cancelDialog and report onCancel. No permission is requested here.
 */
package com.melmerix.tank.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melmerix.tank.R;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.TankButton;

/**
 * Tells the user why the location permission is needed (Bluetooth LE scanning finds no tank
 * without it), shown on construction. Confirm goes on (the next page asks for the permission);
 * the X and back cancel.
 */
public class PermissionDialog extends BaseDialog {

    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Called on every exit, so it must be non-null.
     */
    private Callback callback;

    public PermissionDialog(Context context, Callback callback) {
        super(context);
        this.callback = callback;
        setupLayout();
        bindViews();
        show();
    }

    private void setupLayout() {
        setContentView(R.layout.dialog_permission);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void bindViews() {
        TankButton confirmButton = (TankButton) findViewById(R.id.permission_confirm);
        ImageView cancelButton = (ImageView) findViewById(R.id.dialog_cancel);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    /**
     * Dismissing first means the callback runs with this dialog already closed.
     */
    private void cancelDialog() {
        dismiss();
        callback.onCancel();
    }

    SingleClickListener clickListener = new SingleClickListener() {
        @Override
        protected void onSingleClick(View v) {
            switch (v.getId()) {
                // Uses the same order as cancelDialog: close first, then notify.
                case R.id.permission_confirm:
                    dismiss();
                    callback.onConfirm();
                    break;
                case R.id.dialog_cancel:
                    cancelDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so Dialog's default handling does not close the dialog without
        // notifying the callback.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
