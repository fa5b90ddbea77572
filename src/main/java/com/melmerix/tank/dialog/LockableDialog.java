/*
 * Full-screen dialog built from a caller-given layout id and shown as soon as it is constructed.
 * While backLocked is true the back key is consumed and does nothing; other keys, and back when
 * unlocked, get default handling.
 */
package com.melmerix.tank.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;

public class LockableDialog extends BaseDialog {

    private boolean backLocked;

    public LockableDialog(Context context, int layoutId) {
        super(context);
        setContentView(layoutId);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        show();
    }

    public void setBackLocked(boolean backLocked) {
        this.backLocked = backLocked;
    }

    public boolean getBackLocked() {
        return backLocked;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backLocked) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
