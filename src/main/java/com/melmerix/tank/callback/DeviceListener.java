/*
 * Callback interface that a page implements to receive scan results, connection changes, raw and
 * text data, player lists and game events; it only declares methods, so all behaviour lives in the
 * implementing page.
 */
package com.melmerix.tank.callback;

import android.bluetooth.BluetoothDevice;

/**
 * Events TankService passes to the page that registered itself with setCallback.
 */
public interface DeviceListener {

    void showNotFoundDialog(boolean scanning, int type);

    void onDeviceConnectionStatus(String address, int status, String role);

    void onDeviceFound(BluetoothDevice device, int rssi, String manufacturerData);

    void onRollCodeReceived(String address, byte[] rollCode);

    void onDataReceived(String address, byte[] data);

    void onMessage(int msgType, Object params);

    void onReadyChanged(boolean ready);

    void onPlayerListUpdate(String value);

    void onPeerStatusChanged(String address);

    /**
     * Takes only the tank address, unlike ConnectionListener.onServicesReady, which also carries a
     * value.
     */
    void onServicesReady(String tankAddress);

    void onPeerMessage(String address, String msg);

    void onPeerCommand(String address, String msg);

    void onPeerData(String address, String data);

    void onGameInfo(String address, String json);

    void onGameOver(String address, String value);
}
