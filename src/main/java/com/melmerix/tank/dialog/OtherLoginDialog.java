/*
 * Presses are only reported here and never acted on. The dialog stays up until the caller
 * dismisses it, so each press made before then is reported. The mode only chooses the title.
 */
package com.melmerix.tank.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melmerix.tank.R;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.TankTextView;

/**
 * Chooser of the third-party accounts (WeChat, QQ, Facebook, Twitter), shown on construction.
 * Mode 1 signs in with the account, mode 2 binds it to the password account. The choice goes to
 * the callback as 0 WeChat, 1 QQ, 2 Facebook, 3 Twitter; the caller decides when to dismiss.
 */
public class OtherLoginDialog extends BaseDialog {

    /**
     * onClick receives the account index. onCancel comes from both the X and back.
     */
    public interface Callback {
        void onClick(int which);

        void onCancel();
    }

    private int mode;
    private Callback callback;

    /**
     * mode is read once, in bindViews, to pick the title.
     */
    public OtherLoginDialog(int mode, Context context, Callback callback) {
        super(context);
        this.mode = mode;
        this.callback = callback;
        setupLayout();
        bindViews();
        show();
    }

    private void setupLayout() {
        setContentView(R.layout.dialog_other_login);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void bindViews() {
        TankTextView title = (TankTextView) findViewById(R.id.other_login_title);
        // Every mode other than 2 gets the login title, so mode 1 and any other value look the
        // same.
        title.setText(mode == 2 ? R.string.OtherLogin_bind : R.string.Login_login);
        findViewById(R.id.other_login_wx).setOnClickListener(clickListener);
        findViewById(R.id.other_login_qq).setOnClickListener(clickListener);
        findViewById(R.id.other_login_fb).setOnClickListener(clickListener);
        findViewById(R.id.other_login_tt).setOnClickListener(clickListener);
        ImageView cancelButton = (ImageView) findViewById(R.id.dialog_cancel);
        cancelButton.setOnClickListener(clickListener);
    }

    /**
     * No branch dismisses the dialog. Closing it is left to whoever implements the callback.
     */
    SingleClickListener clickListener = new SingleClickListener() {
        @Override
        protected void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.other_login_wx:
                    callback.onClick(0);
                    break;
                case R.id.other_login_qq:
                    callback.onClick(1);
                    break;
                case R.id.other_login_fb:
                    callback.onClick(2);
                    break;
                case R.id.other_login_tt:
                    callback.onClick(3);
                    break;
                case R.id.dialog_cancel:
                    callback.onCancel();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Back is a cancel: the caller is told and closes the dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true keeps Dialog's own back handling from closing the dialog, so it stays
        // open until the caller dismisses it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            callback.onCancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
