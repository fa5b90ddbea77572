package com.melmerix.tank.ble;

import android.bluetooth.BluetoothDevice;

/**
 * What every transport (BLE, UDP discovery, TCP client and server) and the game logic report to
 * TankService. Status codes for onConnectionStateChanged: 102 link up, 101 ready, 103 lost;
 * connectType 0 is BLE and 1 is Wi-Fi.
 */
public interface ConnectionListener {

    void onEnabledChanged(boolean enabled);

    void onScanTimeout(boolean scanning, int type);

    void onConnectionStateChanged(String address, int status, String connectedAs, int connectType);

    void onPeerEvent(String value);

    void onPeerStatusChanged(String address);

    void onServicesReady(String address, String value);

    void onPeerCommand(String address, String value);

    void onPeerMessage(String address, String value);

    void onGameOver(String address, String value);

    void onRollCodeReceived(String address, byte[] rollCode);

    void onGameInfo(String address, String json);

    void onSendByRole(byte[] data, String role);

    void onDeviceFound(BluetoothDevice device, int rssi, String manufacturerData);

    void onPeerData(String address, String data);

    void onTankData(String address, byte[] data);

    void onSendToPhone(String address, byte[] data);

    void onDataReceived(String address, byte[] data);
}
