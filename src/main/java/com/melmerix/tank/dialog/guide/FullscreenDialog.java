package com.melmerix.tank.dialog.guide;

import android.content.Context;

import com.melmerix.tank.dialog.BaseDialog;

/**
 * Base of the guide dialogs: the full-screen, title-less, transparent window of BaseDialog. Each
 * subclass sets its layout in onCreate and reports through Callback when its step is done.
 */
public class FullscreenDialog extends BaseDialog {

    public interface Callback {
        public void onFinish();
    }

    public FullscreenDialog(Context context) {
        super(context);
    }
}
