/*
 * Runs the host side of a BLE room. addCharacteristic builds one primary GATT service, and
 * startAdvertising opens a GATT server carrying it and advertises the service UUID, with the
 * device name in the scan response. Connection changes, writes, subscriptions and reads from the
 * server callback, and the advertising result, go to the BleServerCallback given last. sendData
 * pushes a value to one client as a notification while the server is open. stopAdvertising closes
 * the server, and a later startAdvertising opens a new one with the same service object, which is
 * handed to a server only when that server is opened.
 */
package com.melmerix.tank.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.ParcelUuid;

import com.melmerix.tank.util.Logger;

import java.util.Arrays;
import java.util.UUID;

/**
 * BLE peripheral for hosting a room: a GATT server with the phone service and LE advertising of
 * that service, with the adapter name (the room record) in the scan response.
 */
public class BleAdvertiser {
	/**
	 * Descriptor that notify characteristics carry and that clients write to subscribe;
	 * onDescriptorWriteRequest reports a subscription only for writes to this UUID.
	 */
	private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private Context context;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothManager bluetoothManager;
	/**
	 * Replaced on every addCharacteristic call, so the callback passed last receives all server
	 * and advertising events.
	 */
	private BleServerCallback callback;

	private BluetoothGattService service;
	private BluetoothGattServer gattServer;
	private BluetoothLeAdvertiser leAdvertiser;
	/**
	 * Set when an advertise request is made and cleared by stopAdvertising or onStartFailure;
	 * startAdvertising uses it to stop a running advertisement before restarting.
	 */
	private boolean advertising;

	public BleAdvertiser(String serviceUuid, Context context, BluetoothAdapter bluetoothAdapter,
			BluetoothManager bluetoothManager, BleServerCallback callback) {
		this.context = context;
		this.bluetoothAdapter = bluetoothAdapter;
		this.bluetoothManager = bluetoothManager;
		this.callback = callback;
		this.service = new BluetoothGattService(UUID.fromString(serviceUuid),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
	}

	/**
	 * Adds a characteristic to the service once; later calls for the same UUID change nothing.
	 * "notify" characteristics also take writes, since clients send to the host through them.
	 */
	public void addCharacteristic(String property, UUID uuid, BleServerCallback callback) {
		this.callback = callback;
		// The UUID check keeps the first property string, e.g. adding a UUID as "read" and then as
		// "notify" leaves it read-only.
		if (service.getCharacteristic(uuid) != null) {
			return;
		}
		int properties;
		int permissions;
		// Any other string, including null, falls through to a read-only characteristic.
		if ("notify".equals(property)) {
			properties = BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ
					| BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
			permissions = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
		} else if ("write".equals(property)) {
			properties = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
			permissions = BluetoothGattCharacteristic.PERMISSION_WRITE;
		} else {
			properties = BluetoothGattCharacteristic.PROPERTY_READ;
			permissions = BluetoothGattCharacteristic.PERMISSION_READ;
		}
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties, permissions);
		// Only notify characteristics get the config descriptor, so only they can be subscribed.
		if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
			characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG_UUID,
					BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		}
		service.addCharacteristic(characteristic);
	}

	/**
	 * Opens the GATT server with the service (once) and (re)starts advertising. true means the
	 * request was made; onAdvertiseStatus reports whether advertising really started.
	 */
	public boolean startAdvertising() {
		// gattServer is null before the first start and after stopAdvertising, so a restart
		// reopens the server and adds the service again.
		if (gattServer == null) {
			gattServer = bluetoothManager.openGattServer(context, serverCallback);
			if (gattServer == null) {
				Logger.logInfo("can not open gatt server");
				return false;
			}
			gattServer.addService(service);
		}
		// Fetched on each start because it can be null, for example while Bluetooth is off.
		leAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
		if (leAdvertiser == null) {
			Logger.logInfo("advertising not available");
			return false;
		}
		if (advertising) {
			leAdvertiser.stopAdvertising(advertiseCallback);
		}
		// A timeout of 0 advertises until stopped, and connectable lets joining phones open a GATT
		// link.
		AdvertiseSettings settings = new AdvertiseSettings.Builder()
				.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
				.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
				.setConnectable(true)
				.setTimeout(0)
				.build();
		AdvertiseData data = new AdvertiseData.Builder()
				.addServiceUuid(new ParcelUuid(service.getUuid()))
				.build();
		// The device name carries the room record, so it is sent in the scan response.
		AdvertiseData scanResponse = new AdvertiseData.Builder()
				.setIncludeDeviceName(true)
				.build();
		// Set before the request, and onStartFailure clears it if the start fails.
		advertising = true;
		leAdvertiser.startAdvertising(settings, data, scanResponse, advertiseCallback);
		return true;
	}

	// stops advertising and closes the GATT server, which drops the joined clients
	public void stopAdvertising() {
		if (advertising && leAdvertiser != null) {
			leAdvertiser.stopAdvertising(advertiseCallback);
		}
		advertising = false;
		// Closing the server drops every joined client, and nulling it makes the next
		// startAdvertising open a fresh one.
		if (gattServer != null) {
			gattServer.close();
			gattServer = null;
		}
	}

	// notifies one client of a new value of the characteristic
	public void sendData(String address, UUID characteristicUuid, byte[] data) {
		// Looked up in the local service, so the UUID must have been added and the server must be
		// open.
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
		if (gattServer == null || characteristic == null) {
			Logger.logInfo("gatt server not running");
			return;
		}
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		// The shared characteristic keeps this value, and later read requests from any client are
		// answered with it.
		characteristic.setValue(data);
		// false asks for a notification rather than an indication, so the client sends no
		// confirmation.
		gattServer.notifyCharacteristicChanged(device, characteristic, false);
	}

	private AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
		@Override
		public void onStartSuccess(AdvertiseSettings settingsInEffect) {
			Logger.logInfo("advertising started");
			callback.onAdvertiseStatus(true);
		}

		@Override
		public void onStartFailure(int errorCode) {
			Logger.logInfo("advertising failed:" + errorCode);
			// Cleared so that stopAdvertising and the next startAdvertising do not stop an
			// advertisement that never started.
			advertising = false;
			callback.onAdvertiseStatus(false);
		}
	};

	private BluetoothGattServerCallback serverCallback = new BluetoothGattServerCallback() {
		@Override
		public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
			callback.onConnectionStateChange(device.getAddress(), status, newState);
		}

		@Override
		public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
				BluetoothGattCharacteristic characteristic, boolean preparedWrite,
				boolean responseNeeded, int offset, byte[] value) {
			// The response echoes the written bytes at the request offset, and the payload reaches
			// the callback whether or not a response was asked for.
			if (responseNeeded) {
				gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
			}
			callback.onMessageReceived(device.getAddress(), characteristic.getUuid(), value);
		}

		@Override
		public void onDescriptorWriteRequest(BluetoothDevice device, int requestId,
				BluetoothGattDescriptor descriptor, boolean preparedWrite,
				boolean responseNeeded, int offset, byte[] value) {
			descriptor.setValue(value);
			if (responseNeeded) {
				gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
			}
			// Only writing the enable-notification value to the config descriptor counts as a
			// subscription; other descriptor writes get only the response.
			if (CLIENT_CONFIG_UUID.equals(descriptor.getUuid())
					&& Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
				callback.onNotifyRequest(device.getAddress(), descriptor.getCharacteristic().getUuid());
			}
		}

		@Override
		public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
				BluetoothGattCharacteristic characteristic) {
			// Replies with the last value set by sendData, then tells the callback which
			// characteristic was read.
			gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset,
					characteristic.getValue());
			callback.onReadRequest(device.getAddress(), characteristic.getUuid());
		}
	};
}
