package com.melmerix.tank.ble;

import android.bluetooth.BluetoothDevice;

import com.melmerix.tank.data.DeviceType;

import java.util.UUID;

/**
 * Events of the central role (BleGattManager). onDeviceConnected comes after service discovery
 * and always before onSubscribeSuccess for the same address.
 */
public interface BleGattCallback {
	// false when a scan ended by its timeout or failed to start
	void onScanStatus(boolean status);

	// one scan result: the device, its RSSI and its manufacturer data as upper-case hex ("" if none)
	void onDeviceEvent(BluetoothDevice device, int rssi, String manufacturerData);

	void onSubscribeSuccess(String remoteAddress, UUID serviceCharacteristic);

	void onMessageReceived(String remoteAddress, UUID serviceCharacteristic, byte[] messageBytes);

	void onDeviceConnected(String remoteAddress, DeviceType typeDevice);

	void onConnectionLost(String remoteAddress);
}
