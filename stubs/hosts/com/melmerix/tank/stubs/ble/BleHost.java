// Stand-in base for the BLE devices the app talks to (the toy tank, the UPAN game device, a phone
// hosting a room): a GATT peripheral on Robolectric's Bluetooth shadows offering service ff12 with
// ff01 (write) and ff02 (notify), or the service it is given. Everything it does for the app is
// posted to the main looper, as a test idles it.
package com.melmerix.tank.stubs.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

public abstract class BleHost {
	public static final UUID SERVICE_UUID = UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
	private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public final BluetoothDevice device;
	// every chunk the app wrote, in order
	public final List<byte[]> writes = Collections.synchronizedList(new ArrayList<byte[]>());

	private String name;
	private final int rssi;
	private final UUID serviceUuid;
	private final UUID writeUuid;
	private final UUID notifyUuid;
	protected final byte[] manufacturerData;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic notifyCharacteristic;
	private volatile boolean subscribed;
	private volatile boolean off;
	private byte[] frameBuffer = new byte[0];

	protected BleHost(String address, String name, int rssi, byte[] manufacturerData) {
		this(address, name, rssi, manufacturerData, SERVICE_UUID, WRITE_UUID, NOTIFY_UUID);
	}

	/** A device offering this service with these write and notify characteristics (one, written and notifying, when they are the same). */
	protected BleHost(String address, String name, int rssi, byte[] manufacturerData, UUID service, UUID write, UUID notify) {
		serviceUuid = service;
		writeUuid = write;
		notifyUuid = notify;
		this.name = name;
		this.rssi = rssi;
		this.manufacturerData = manufacturerData;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
		shadowDevice.setName(name);
		shadowDevice.setGattConnectionInterceptor(this::onConnect);
	}

	/** Shows the device in LE scans: in those running now and in later ones, in place of what it advertised before. */
	public void advertise() {
		ByteArrayOutputStream record = new ByteArrayOutputStream();
		record.write(new byte[] {2, 0x01, 0x06}, 0, 3);
		// the 16-bit uuid of the service it offers
		long uuid = serviceUuid.getMostSignificantBits() >>> 32;
		record.write(new byte[] {3, 0x03, (byte) uuid, (byte) (uuid >> 8)}, 0, 4);
		record.write(name.length() + 1);
		record.write(0x09);
		record.write(name.getBytes(), 0, name.length());
		if (manufacturerData.length > 0) {
			record.write(manufacturerData.length + 1);
			record.write(0xFF);
			record.write(manufacturerData, 0, manufacturerData.length);
		}
		ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), rssi,
				SystemClock.elapsedRealtimeNanos());
		ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
		ReflectionHelpers.<Set<ScanResult>>getField(scanner, "scanResults").removeIf(r -> r.getDevice().equals(device));
		scanner.addScanResult(result);
		for (ScanCallback callback : new ArrayList<ScanCallback>(scanner.getScanCallbacks())) {
			callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
		}
	}

	/** Drops the link, as a tank switched off or out of range. */
	public void disconnect() {
		final BluetoothGatt current = gatt;
		handler.post(() -> {
			ShadowBluetoothGatt shadow = Shadow.extract(current);
			shadow.notifyDisconnection(device.getAddress());
		});
	}

	/** Switches the device off: the link drops and later connection attempts get no answer. */
	public void switchOff() {
		off = true;
		disconnect();
	}

	/** Sends a frame to the app as notifications of at most 20 bytes (only once it subscribed). */
	public void notify(final byte[] data) {
		handler.post(() -> {
			if (!subscribed) {
				return;
			}
			for (int i = 0; i < data.length; i += 20) {
				byte[] chunk = Arrays.copyOfRange(data, i, Math.min(data.length, i + 20));
				notifyCharacteristic.setValue(chunk);
				app.onCharacteristicChanged(gatt, notifyCharacteristic, chunk);
			}
		});
	}

	/** A frame CC cmd len payload EE. */
	public static byte[] frame(int cmd, byte[] payload) {
		byte[] frame = new byte[payload.length + 4];
		frame[0] = (byte) 0xCC;
		frame[1] = (byte) cmd;
		frame[2] = (byte) payload.length;
		System.arraycopy(payload, 0, frame, 3, payload.length);
		frame[frame.length - 1] = (byte) 0xEE;
		return frame;
	}

	// More services a subclass offers beside its own (a DFU bootloader's, say). The device takes the
	// app's writes and subscriptions to them one connection interval later (none once it is off);
	// the ATT MTU stays the default one.
	private static final long CONNECTION_INTERVAL_MS = 10;
	private static final int ATT_MTU = 23;
	private List<BluetoothGattService> more = Collections.emptyList();

	/** The services offered beside its own at a new connection (none here). */
	protected List<BluetoothGattService> moreServices() {
		return Collections.emptyList();
	}

	/** A value the app wrote to a characteristic of moreServices(). */
	protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
	}

	/** Sends a value of a characteristic of moreServices() to the app, once it enabled its notifications. */
	protected void notify(final BluetoothGattCharacteristic characteristic, final byte[] value) {
		handler.post(() -> {
			byte[] config = characteristic.getDescriptor(CLIENT_CONFIG_UUID).getValue();
			if (config != null && config[0] != 0) {
				characteristic.setValue(value);
				app.onCharacteristicChanged(gatt, characteristic, value);
			}
		});
	}

	/** Takes another name, as the device does running other firmware: in scans and for the app. */
	protected void rename(String newName) {
		name = newName;
		ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
		shadowDevice.setName(newName);
	}

	// a write (value) or subscription (null) to moreServices() arrives: the app hears it was sent
	private void arrive(final BluetoothGattCharacteristic characteristic, final byte[] value, final Runnable sent) {
		handler.postDelayed(() -> {
			if (!off) {
				sent.run();
				if (value != null) {
					onWrite(characteristic, value);
				}
			}
		}, CONNECTION_INTERVAL_MS);
	}

	/** One frame the app wrote. */
	protected abstract void onFrame(byte[] frame);

	/** Bytes the app wrote, cut into CC cmd len payload EE frames by their length byte. */
	protected void onWrite(byte[] chunk) {
		byte[] buffer = new byte[frameBuffer.length + chunk.length];
		System.arraycopy(frameBuffer, 0, buffer, 0, frameBuffer.length);
		System.arraycopy(chunk, 0, buffer, frameBuffer.length, chunk.length);
		while (buffer.length >= 3 && (buffer[0] & 0xFF) == 0xCC && buffer.length >= (buffer[2] & 0xFF) + 4) {
			int length = (buffer[2] & 0xFF) + 4;
			onFrame(Arrays.copyOfRange(buffer, 0, length));
			buffer = Arrays.copyOfRange(buffer, length, buffer.length);
		}
		frameBuffer = buffer.length > 0 && (buffer[0] & 0xFF) != 0xCC ? new byte[0] : buffer;
	}

	// the app called connectGatt: offer the service and accept the connection
	private void onConnect(BluetoothGatt newGatt) {
		final ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
		BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		int writable = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
		boolean one = writeUuid.equals(notifyUuid);
		if (!one) {
			service.addCharacteristic(new BluetoothGattCharacteristic(writeUuid, writable, BluetoothGattCharacteristic.PERMISSION_WRITE));
		}
		BluetoothGattCharacteristic notifying = new BluetoothGattCharacteristic(notifyUuid,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY | (one ? writable : 0),
				BluetoothGattCharacteristic.PERMISSION_READ | (one ? BluetoothGattCharacteristic.PERMISSION_WRITE : 0));
		notifying.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG_UUID,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notifying);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(notifying);
		gatt = newGatt;
		app = shadow.getGattCallback();
		notifyCharacteristic = notifying;
		subscribed = false;
		frameBuffer = new byte[0];
		more = moreServices();
		for (BluetoothGattService extra : more) {
			shadow.addDiscoverableService(extra);
		}
		shadow.setGattCallback(new Relay(app));
		if (!off) {
			handler.post(() -> shadow.notifyConnection(device.getAddress()));
		}
	}

	// passes the shadow's callbacks on to the app and watches its writes
	private class Relay extends BluetoothGattCallback {
		private final BluetoothGattCallback app;

		Relay(BluetoothGattCallback app) {
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			app.onConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			app.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (more.contains(characteristic.getService())) {
				arrive(characteristic, characteristic.getValue().clone(),
						() -> app.onCharacteristicWrite(gatt, characteristic, status));
				return;
			}
			// taken before the app's callback, which may already start its next write
			byte[] chunk = characteristic.getValue().clone();
			writes.add(chunk);
			synchronized (BleHost.this) {
				onWrite(chunk);
			}
			app.onCharacteristicWrite(gatt, characteristic, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (more.contains(descriptor.getCharacteristic().getService())) {
				arrive(descriptor.getCharacteristic(), null, () -> app.onDescriptorWrite(gatt, descriptor, status));
				return;
			}
			if (CLIENT_CONFIG_UUID.equals(descriptor.getUuid())) {
				subscribed = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			}
			app.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			app.onCharacteristicRead(gatt, characteristic, status);
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			app.onMtuChanged(gatt, Math.min(mtu, ATT_MTU), status);
		}
	}
}
