package com.melmerix.tank.dialog.guide;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.melmerix.tank.dialog.BaseDialog;
import com.melmerix.tank.view.SingleClickListener;

/**
 * Base of the guide dialogs: the full-screen, title-less, transparent window of BaseDialog. A
 * one-step guide is built with its layout and Callback: the button given to closeWith, or back,
 * closes it and reports onFinish.
 */
public class FullscreenDialog extends BaseDialog {

    public interface Callback {
        public void onFinish();
    }

    private Callback callback;

    public FullscreenDialog(Context context) {
        super(context);
    }

    public FullscreenDialog(Context context, int layout, Callback callback) {
        super(context);
        this.callback = callback;
        setContentView(layout);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
    }

    protected void closeWith(View button) {
        button.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                close();
            }
        });
    }

    private void close() {
        dismiss();
        callback.onFinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (callback != null && keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
