package com.melmerix.tank.ble;

import java.util.UUID;

/**
 * Events of the peripheral role (BleAdvertiser): phones that join a room hosted over BLE.
 */
public interface BleServerCallback {
	// newState is BluetoothProfile.STATE_CONNECTED or STATE_DISCONNECTED
	void onConnectionStateChange(String remoteAddress, int status, int newState);

	// a client wrote to a characteristic
	void onMessageReceived(String remoteAddress, UUID serviceCharacteristic, byte[] messageBytes);

	// a client enabled notifications of a characteristic
	void onNotifyRequest(String remoteAddress, UUID serviceCharacteristic);

	// LE advertising started (true) or failed (false)
	void onAdvertiseStatus(boolean status);

	void onReadRequest(String remoteAddress, UUID serviceCharacteristic);
}
