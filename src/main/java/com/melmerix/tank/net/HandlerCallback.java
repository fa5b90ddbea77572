package com.melmerix.tank.net;

import android.os.Message;

/**
 * Receives the messages of a MessageHandler.
 */
public interface HandlerCallback {

    public void handleMessage(Message msg);
}
