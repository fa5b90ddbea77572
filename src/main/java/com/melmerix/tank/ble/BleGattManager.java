package com.melmerix.tank.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melmerix.tank.data.DeviceType;
import com.melmerix.tank.util.HexUtil;
import com.melmerix.tank.util.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * BLE central: scans, connects, discovers the service, subscribes to notifications and writes.
 * The service UUID and characteristic list in force when an address is first connected are kept
 * for it (also for reconnects) until close, so a later switch (tank / UPAN / phone) does not
 * change an existing link. GATT operations of one link run one at a time, each started when the
 * previous one has completed.
 */
public class BleGattManager {
	private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BluetoothAdapter bluetoothAdapter;
	private Context context;
	private BleGattCallback callback;
	private String serviceUuid;
	private List<BleCharacteristic> characteristics;

	private BluetoothLeScanner scanner;
	private boolean scanning;
	private int scanTimeout;
	private Handler handler;

	private Map<String, Link> links;

	/**
	 * One connection: its GATT object, what to look up after discovery, the characteristics
	 * found there and the queue of pending GATT operations.
	 */
	private static class Link {
		BluetoothGatt gatt;
		String serviceUuid;
		List<BleCharacteristic> characteristics;
		BluetoothGattCharacteristic writeCharacteristic;
		BluetoothGattCharacteristic notifyCharacteristic;
		Queue<Operation> operations = new LinkedList<Operation>();
		boolean busy;
	}

	// returns false when the operation could not be started
	private interface Operation {
		boolean run(BluetoothGatt gatt);
	}

	public BleGattManager(BluetoothAdapter bluetoothAdapter, Context context,
			BleGattCallback callback, String serviceUuid) {
		this.bluetoothAdapter = bluetoothAdapter;
		this.context = context;
		this.callback = callback;
		this.serviceUuid = serviceUuid;
		this.characteristics = new ArrayList<BleCharacteristic>();
		this.scanTimeout = 10000;
		this.handler = new Handler(Looper.getMainLooper());
		this.links = new ConcurrentHashMap<String, Link>();
	}

	public void setCharacteristics(List<BleCharacteristic> characteristics) {
		this.characteristics = characteristics;
	}

	public void setServiceUuid(String serviceUuid) {
		this.serviceUuid = serviceUuid;
	}

	public void setScanTimeout(int timeout) {
		this.scanTimeout = timeout;
	}

	/**
	 * true starts a scan (restarting one that runs) that ends after the scan timeout with
	 * onScanStatus(false); false stops the scan without a report.
	 */
	public void setScanEnabled(boolean enable) {
		handler.removeCallbacks(scanTimeoutTask);
		if (scanning) {
			scanning = false;
			scanner.stopScan(scanCallback);
		}
		if (!enable) {
			return;
		}
		scanner = bluetoothAdapter.getBluetoothLeScanner();
		if (scanner == null) {
			Logger.logInfo("bluetooth is off, no scanner");
			callback.onScanStatus(false);
			return;
		}
		ScanSettings settings = new ScanSettings.Builder()
				.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
		scanning = true;
		handler.postDelayed(scanTimeoutTask, scanTimeout);
		scanner.startScan(null, settings, scanCallback);
	}

	private Runnable scanTimeoutTask = new Runnable() {
		@Override
		public void run() {
			if (scanning) {
				Logger.logInfo("scan timeout");
				setScanEnabled(false);
				callback.onScanStatus(false);
			}
		}
	};

	private ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			if (!scanning) {
				return;
			}
			byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
			callback.onDeviceEvent(result.getDevice(), result.getRssi(), manufacturerData(record));
		}

		@Override
		public void onScanFailed(int errorCode) {
			Logger.logInfo("scan failed:" + errorCode);
			handler.removeCallbacks(scanTimeoutTask);
			scanning = false;
			callback.onScanStatus(false);
		}
	};

	/**
	 * The data of the manufacturer specific field (AD type 0xFF) of a raw advertising record, as
	 * upper-case hex; "" when there is none.
	 */
	private String manufacturerData(byte[] record) {
		int i = 0;
		while (record != null && i < record.length && record[i] != 0) {
			int length = record[i] & 0xFF;
			if (i + length >= record.length) {
				break;
			}
			if ((record[i + 1] & 0xFF) == 0xFF) {
				byte[] data = new byte[length - 1];
				System.arraycopy(record, i + 2, data, 0, length - 1);
				return HexUtil.toHex(data);
			}
			i += length + 1;
		}
		return "";
	}

	public void connect(String address) {
		Logger.logInfo("connect:" + address);
		Link link = links.get(address);
		if (link == null) {
			link = new Link();
			link.serviceUuid = serviceUuid;
			link.characteristics = characteristics;
			links.put(address, link);
		} else if (link.gatt != null) {
			link.gatt.close();
			link.gatt = null;
		}
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		BluetoothGatt gatt = device.connectGatt(context, false, gattCallback);
		if (link.gatt == null) {
			link.gatt = gatt;
		}
	}

	public void disconnect(String address) {
		Link link = links.get(address);
		if (link == null || link.gatt == null) {
			Logger.logInfo("not connected:" + address);
			return;
		}
		link.gatt.disconnect();
	}

	public void close() {
		for (Link link : links.values()) {
			if (link.gatt != null) {
				link.gatt.close();
			}
		}
		links.clear();
	}

	/**
	 * Enables notifications of the characteristic: local registration, then the CCC descriptor
	 * write. onSubscribeSuccess follows when the descriptor is written.
	 */
	public void subscribe(final String address, final UUID characteristicUuid) {
		enqueue(address, new Operation() {
			@Override
			public boolean run(BluetoothGatt gatt) {
				BluetoothGattCharacteristic characteristic = findCharacteristic(gatt, characteristicUuid);
				if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
					Logger.logInfo("can not subscribe " + characteristicUuid + " of " + address);
					return false;
				}
				BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
				if (descriptor == null) {
					Logger.logInfo("no client config descriptor:" + characteristicUuid);
					return false;
				}
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				return gatt.writeDescriptor(descriptor);
			}
		});
	}

	// writes to the link's write characteristic (tank / UPAN ff01)
	public void write(String address, byte[] data) {
		Link link = links.get(address);
		if (link == null) {
			Logger.logInfo("not connected:" + address);
			return;
		}
		writeCharacteristic(address, link.writeCharacteristic, data);
	}

	// writes to the link's notify characteristic (the host phone's ff03)
	public void sendNotify(String address, byte[] data) {
		Link link = links.get(address);
		if (link == null) {
			Logger.logInfo("not connected:" + address);
			return;
		}
		writeCharacteristic(address, link.notifyCharacteristic, data);
	}

	private void writeCharacteristic(String address, final BluetoothGattCharacteristic characteristic,
			final byte[] data) {
		if (characteristic == null) {
			Logger.logInfo("no characteristic to write for " + address);
			return;
		}
		enqueue(address, new Operation() {
			@Override
			public boolean run(BluetoothGatt gatt) {
				characteristic.setValue(data);
				return gatt.writeCharacteristic(characteristic);
			}
		});
	}

	private BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, UUID uuid) {
		for (BluetoothGattService service : gatt.getServices()) {
			BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
			if (characteristic != null) {
				return characteristic;
			}
		}
		return null;
	}

	private void enqueue(String address, Operation operation) {
		Link link = links.get(address);
		if (link == null || link.gatt == null) {
			Logger.logInfo("not connected:" + address);
			return;
		}
		synchronized (link) {
			link.operations.add(operation);
		}
		runNext(link);
	}

	// starts the next queued operation unless one is running; operations that fail to start are dropped
	private void runNext(Link link) {
		while (true) {
			Operation operation;
			synchronized (link) {
				if (link.busy || link.operations.isEmpty()) {
					return;
				}
				operation = link.operations.poll();
				link.busy = true;
			}
			BluetoothGatt gatt = link.gatt;
			if (gatt != null && operation.run(gatt)) {
				return;
			}
			synchronized (link) {
				link.busy = false;
			}
		}
	}

	private void operationDone(BluetoothGatt gatt) {
		Link link = links.get(gatt.getDevice().getAddress());
		if (link == null) {
			return;
		}
		synchronized (link) {
			link.busy = false;
		}
		runNext(link);
	}

	/**
	 * Finds the link's service and characteristics after discovery and tells the device type:
	 * the phone room service means a phone, a name with "Melmerix-upan" a UPAN, else a tank.
	 */
	private void onServicesFound(BluetoothGatt gatt, Link link) {
		String address = gatt.getDevice().getAddress();
		BluetoothGattService service = gatt.getService(UUID.fromString(link.serviceUuid));
		if (service == null) {
			Logger.logInfo("service " + link.serviceUuid + " not found on " + address);
			gatt.disconnect();
			return;
		}
		for (BleCharacteristic c : link.characteristics) {
			BluetoothGattCharacteristic characteristic = service.getCharacteristic(c.uuid);
			if ("notify".equals(c.property)) {
				link.notifyCharacteristic = characteristic;
			} else {
				link.writeCharacteristic = characteristic;
			}
		}
		String name = gatt.getDevice().getName();
		DeviceType type;
		if (service.getUuid().equals(UUID.fromString(BleMessenger.PHONE_SERVICE_UUID))) {
			type = DeviceType.DEVICE_TYPE_PHONE;
		} else if (name != null && name.contains("Melmerix-upan")) {
			type = DeviceType.DEVICE_TYPE_UPAN;
		} else {
			type = DeviceType.DEVICE_TYPE_TANK;
		}
		Logger.logInfo("device connected:" + address + " type:" + type);
		callback.onDeviceConnected(address, type);
	}

	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			String address = gatt.getDevice().getAddress();
			Logger.logInfo("address:" + address + " status:" + status + " newState:" + newState);
			Link link = links.get(address);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				if (link != null) {
					link.gatt = gatt;
				}
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				gatt.close();
				if (link != null && link.gatt == gatt) {
					synchronized (link) {
						link.gatt = null;
						link.operations.clear();
						link.busy = false;
					}
				}
				callback.onConnectionLost(address);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			Link link = links.get(gatt.getDevice().getAddress());
			if (link == null) {
				return;
			}
			if (status != BluetoothGatt.GATT_SUCCESS) {
				Logger.logInfo("service discovery failed:" + status);
				gatt.disconnect();
				return;
			}
			onServicesFound(gatt, link);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS
					&& CLIENT_CONFIG_UUID.equals(descriptor.getUuid())) {
				callback.onSubscribeSuccess(gatt.getDevice().getAddress(),
						descriptor.getCharacteristic().getUuid());
			}
			operationDone(gatt);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				Logger.logInfo("write failed:" + status);
			}
			operationDone(gatt);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// copied: the characteristic's value is overwritten by the next notification
			byte[] value = characteristic.getValue().clone();
			callback.onMessageReceived(gatt.getDevice().getAddress(), characteristic.getUuid(), value);
		}
	};
}
