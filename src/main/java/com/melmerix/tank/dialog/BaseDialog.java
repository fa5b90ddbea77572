package com.melmerix.tank.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's full-screen dialogs. The window is made title-less, full-screen and
 * transparent here, before any subclass calls setContentView; subclasses size it with
 * getWindow().setLayout(...). The window stays focusable, so EditTexts in it take input.
 */
public class BaseDialog extends Dialog {

    /**
     * Told when the user closes or confirms a dialog.
     */
    public interface ActionCallback{
        public void onConfirm();
    }

    public BaseDialog(Context context) {
        super(context);
        setupWindow();
    }

    private void setupWindow() {
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The same immersive flags as the host pages, so the bars stay hidden while the dialog
        // has focus.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
