package com.melmerix.tank.data;

public class Constants {

    /**
     * Protocol version a BLE host writes into field [3] of its room record (the adapter name).
     * Joining phones compare it with AppConfig.levelB.
     */
    public static final String NAME_FLAG = "5";
}
