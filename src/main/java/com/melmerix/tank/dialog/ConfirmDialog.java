/*
 * Shows a modal confirm/cancel dialog over an Activity and reports the user's choice through
 * ConfirmCallback. The public constructors store the message, an optional confirm label and the
 * callback, then show the dialog at once. onCreate runs on the first show: it builds a half-screen
 * immersive window and binds the stored values to the views. The cancel icon, the back key and the
 * confirm button each dismiss the dialog before calling the matching callback method.
 */
package com.melmerix.tank.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melmerix.tank.R;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.TankButton;
import com.melmerix.tank.view.TankTextView;

/**
 * 弹窗控件
 */

public class ConfirmDialog extends AlertDialog {
    private View rootView;
    private TankButton confirmButton;
    private ImageView cancelButton;
    private TankTextView contentText;
    private String message;
    private String confirmText;
    private ConfirmCallback callback;
    private Context context;

    /**
     * Only records the context; onCreate later uses it to reach the window service, so it has to
     * be set before the first show.
     */
    protected ConfirmDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logInfo("create alert dialog");
        this.setContentView(R.layout.dialog_universal_use);
        //设置弹窗的大小
        rootView = getWindow().getDecorView();
        // Puts immersive full-screen flags on the dialog's own decor view, so showing the dialog
        // does not bring the system bars back.
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Sizes the window from the display: a 1920x1080 display gives a centred 960x540 dialog.
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = m.getDefaultDisplay().getWidth();
        int height = m.getDefaultDisplay().getHeight();
        getWindow().setLayout(width / 2, height / 2);
        getWindow().setGravity(Gravity.CENTER); // 窗口居中
        // Taps outside the dialog do nothing; only the buttons or the back key close it.
        setCanceledOnTouchOutside(false);
        confirmButton = findViewById(R.id.dialog_conform);
        cancelButton = findViewById(R.id.dialog_cancel);
        contentText = findViewById(R.id.common_dialog_text_content);
        // With no message, the layout's own text stays.
        if (message != null) {
            this.contentText.setText(message);
        }
        if (confirmText == null) {
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // when no label is given.
            this.confirmButton.setVisibility(View.INVISIBLE);
        } else {
            this.confirmButton.setText(confirmText);
        }
        // Both buttons share one listener type, which tells them apart by view id.
        confirmButton.setOnClickListener(new ConfirmClickListener());
        cancelButton.setOnClickListener(new ConfirmClickListener());
    }

    /**
     * 创建并显示弹窗，没有确认按钮文字时确认按钮不可见
     */

    public ConfirmDialog(Context context, String message, ConfirmCallback callback) {
        // The fields are filled before showIfActive because show() triggers onCreate on the first
        // display, and onCreate reads message and confirmText.
        this(context);
        this.callback = callback;
        this.message = message;
        this.confirmText = null;
        showIfActive(context);
    }

    /**
     * 创建并显示带确认按钮文字的弹窗
     */
    public ConfirmDialog(Context context, String message, String confirmText, ConfirmCallback callback) {
        this(context);
        this.callback = callback;
        this.message = message;
        this.confirmText = confirmText;
        showIfActive(context);
    }
    /**
     * 宿主activity未结束时才显示弹窗
     */
    private void showIfActive(Context context) {
        // The cast requires an Activity; any other Context throws ClassCastException here. When
        // the Activity is finishing, the dialog is built but never shown.
        boolean activityHasFinish = ((Activity) context).isFinishing();
        Logger.logInfo("activityHasFinish===" + activityHasFinish);
        if (!activityHasFinish) {
            show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is treated as cancel and consumed, so the default cancel path is skipped; callback
        // is called without a null check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            callback.onCancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击事件，确认和取消
     */
    public class ConfirmClickListener extends SingleClickListener {

        @Override
        protected void onSingleClick(View view) {
            // Dismisses first, so each callback runs with the dialog already closed.
            switch (view.getId()) {
                case R.id.dialog_cancel:
                    dismiss();
                    callback.onCancel();
                    break;
                case R.id.dialog_conform:
                    dismiss();
                    callback.onConfirm();
                    break;

            }
        }
    }


    /**
     * 回调接口定义，确认和取消的回调接口
     */
    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }
}
