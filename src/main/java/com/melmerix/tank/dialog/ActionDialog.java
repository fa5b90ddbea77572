/*
 * Base dialog that keeps the context it was built with and a callback field for subclasses to use.
 */
package com.melmerix.tank.dialog;

import android.content.Context;

public class ActionDialog extends BaseDialog{

    protected Context context;
    protected ActionCallback callback;

    protected ActionDialog(Context context) {
        super(context);
        this.context = context;
    }
}
