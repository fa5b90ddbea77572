package com.melmerix.tank.skill;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melmerix.tank.net.HandlerCallback;

/**
 * Handler whose messages go to the listener set last; until one is set they are dropped.
 */
public class MessageHandler extends Handler {

    private HandlerCallback listener;

    public MessageHandler(Looper looper) {
        super(looper);
    }

    public void setListener(HandlerCallback listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (listener != null) {
            listener.handleMessage(msg);
        }
    }
}
