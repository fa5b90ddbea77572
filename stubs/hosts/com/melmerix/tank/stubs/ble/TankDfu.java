// Stands in for the toy tank's Nordic DFU side, as Nordic's DFU library speaks to it: in its
// application the experimental buttonless service (8E400001-...), through which the library
// restarts it into its bootloader, and the Secure DFU bootloader ("Melmerix-Armor-DFU", service
// FE59: control point 8EC90001, packet 8EC90002), which takes an unsigned init packet and the
// image, answers offsets and CRC32s of the bytes it really received, and runs the image once it is
// whole and executed.
package com.melmerix.tank.stubs.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.melmerix.tank.util.HexUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;

final class TankDfu {
	private static final UUID SECURE_DFU = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");
	private static final UUID CONTROL_POINT = UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50");
	private static final UUID PACKET = UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50");
	private static final UUID BUTTONLESS = UUID.fromString("8e400001-f315-4f60-9fb8-838830daea50");
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	// control point op codes, object types and result codes
	private static final int CREATE = 1, RECEIPTS = 2, CHECKSUM = 3, EXECUTE = 4, SELECT = 6, RESPONSE = 0x60;
	private static final int COMMAND = 1;
	private static final int SUCCESS = 1, INVALID_OBJECT = 5, NOT_PERMITTED = 8;
	// the largest objects it takes (the init packet; a flash page of the image)
	private static final int MAX_COMMAND = 256, MAX_DATA = 4096;
	// it restarts a while after its last answer has gone out
	private static final long RESTART_MS = 500;

	private final TankHost tank;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean bootloader;
	private BluetoothGattCharacteristic controlPoint;
	// the object type last selected or created
	private int type;
	// the init packet so far, the size it was created with, and the image size it gives once executed
	private byte[] command = new byte[0];
	private int commandSize, imageSize = -1;
	// the image so far: its executed part, and where the object being sent ends
	private byte[] image = new byte[0];
	private int executed, objectEnd;
	// a checksum is sent unasked after every so many packets (0: never)
	private int receipts, packets;

	TankDfu(TankHost tank, boolean bootloader) {
		this.tank = tank;
		this.bootloader = bootloader;
	}

	/** The bootloader's DFU service, or in the application the buttonless one. */
	List<BluetoothGattService> services() {
		BluetoothGattService service = new BluetoothGattService(bootloader ? SECURE_DFU : BUTTONLESS,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		controlPoint = new BluetoothGattCharacteristic(bootloader ? CONTROL_POINT : BUTTONLESS,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		controlPoint.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(controlPoint);
		if (bootloader) {
			service.addCharacteristic(new BluetoothGattCharacteristic(PACKET,
					BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		}
		return Collections.singletonList(service);
	}

	void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
		if (BUTTONLESS.equals(characteristic.getUuid())) {
			// Enter Bootloader (op code 1): it answers, then restarts into its bootloader
			tank.notify(controlPoint, new byte[] {0x20, value[0], SUCCESS});
			restart(true, "Melmerix-Armor-DFU");
		} else if (PACKET.equals(characteristic.getUuid())) {
			if (type == COMMAND) {
				command = HexUtil.concat(command, value);
			} else {
				image = HexUtil.concat(image, value);
				if (receipts > 0 && ++packets == receipts) {
					packets = 0;
					answer(CHECKSUM, SUCCESS, image.length, crc(image));
				}
			}
		} else {
			onControl(value);
		}
	}

	private void onControl(byte[] v) {
		int op = v[0];
		if (op == SELECT) {
			type = v[1];
			answer(op, SUCCESS, type == COMMAND ? MAX_COMMAND : MAX_DATA, current().length, crc(current()));
		} else if (op == CREATE) {
			// a new object drops what was sent of one not executed
			type = v[1];
			int size = (v[2] & 0xFF) | (v[3] & 0xFF) << 8 | (v[4] & 0xFF) << 16 | (v[5] & 0xFF) << 24;
			if (type == COMMAND) {
				command = new byte[0];
				commandSize = size;
				imageSize = -1;
			} else {
				image = Arrays.copyOf(image, executed);
				objectEnd = executed + size;
			}
			answer(op, SUCCESS);
		} else if (op == RECEIPTS) {
			receipts = (v[1] & 0xFF) | (v[2] & 0xFF) << 8;
			packets = 0;
			answer(op, SUCCESS);
		} else if (op == CHECKSUM) {
			answer(op, SUCCESS, current().length, crc(current()));
		} else if (op == EXECUTE) {
			execute();
		}
	}

	// an object is executed only when whole; an init packet only when it gives the image size
	private void execute() {
		if (type == COMMAND) {
			if (command.length != commandSize) {
				answer(EXECUTE, NOT_PERMITTED);
				return;
			}
			imageSize = appSize(command);
			image = new byte[0];
			executed = 0;
			answer(EXECUTE, imageSize < 0 ? INVALID_OBJECT : SUCCESS);
		} else if (imageSize < 0 || image.length != objectEnd) {
			answer(EXECUTE, NOT_PERMITTED);
		} else {
			executed = image.length;
			answer(EXECUTE, SUCCESS);
			if (executed == imageSize) {
				// the image is whole: the tank runs it
				tank.run(image);
				restart(false, "Melmerix-Armor");
			}
		}
	}

	private void restart(final boolean intoBootloader, final String name) {
		handler.postDelayed(() -> {
			tank.disconnect();
			bootloader = intoBootloader;
			tank.rename(name);
			tank.advertise();
		}, RESTART_MS);
	}

	private byte[] current() {
		return type == COMMAND ? command : image;
	}

	// 60, the op code, the result, then little-endian words
	private void answer(int op, int result, int... words) {
		byte[] response = new byte[3 + 4 * words.length];
		response[0] = RESPONSE;
		response[1] = (byte) op;
		response[2] = (byte) result;
		for (int i = 0; i < words.length; i++) {
			for (int k = 0; k < 4; k++) {
				response[3 + 4 * i + k] = (byte) (words[i] >> 8 * k);
			}
		}
		tank.notify(controlPoint, response);
	}

	private static int crc(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return (int) crc.getValue();
	}

	// app_size (7) of the init command (2) of the command (1) of an unsigned init packet (protobuf), or -1
	private static int appSize(byte[] packet) {
		Object command = field(packet, 1);
		Object init = command instanceof byte[] ? field((byte[]) command, 2) : null;
		Object size = init instanceof byte[] ? field((byte[]) init, 7) : null;
		return size instanceof Long ? (int) (long) (Long) size : -1;
	}

	// a protobuf field: a varint's value (Long) or a length-delimited field's bytes; null if absent
	private static Object field(byte[] message, int number) {
		int[] at = {0};
		while (at[0] < message.length) {
			long key = varint(message, at);
			Object value = null;
			if ((key & 7) == 0) {
				value = varint(message, at);
			} else if ((key & 7) == 2) {
				int length = (int) varint(message, at);
				value = Arrays.copyOfRange(message, at[0], at[0] + length);
				at[0] += length;
			} else {
				at[0] += (key & 7) == 1 ? 8 : 4;
			}
			if (key >>> 3 == number) {
				return value;
			}
		}
		return null;
	}

	private static long varint(byte[] b, int[] at) {
		long value = 0;
		for (int shift = 0; at[0] < b.length; shift += 7) {
			int x = b[at[0]++];
			value |= (long) (x & 0x7F) << shift;
			if ((x & 0x80) == 0) {
				break;
			}
		}
		return value;
	}
}
