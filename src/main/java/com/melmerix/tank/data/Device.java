package com.melmerix.tank.data;

public class Device {

    /**
     * Protocol version a Wi-Fi host writes into field [3] of its UDP room record. Joining phones
     * compare it with AppConfig.levelA.
     */
    public static final String UDP = "5";
}
