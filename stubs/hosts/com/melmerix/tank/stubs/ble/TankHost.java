// Stands in for the toy tank ("Melmerix-Armor") the app drives over BLE: it appears in scans,
// accepts the connection and answers the frames the app writes as the tank does (roll code, tank
// id, SN write, motors, lights, shots, hits it is told to report) and plays the YModem receiver
// of a firmware update (CC 05 00 EE, then CC FE 00 EE, starts it); TankDfu is its Nordic DFU side
// (one named "Melmerix-Armor-DFU" starts in its DFU bootloader).
package com.melmerix.tank.stubs.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TankHost extends BleHost {
	private static final int SOH = 0x01, EOT = 0x04, ACK = 0x06, NAK = 0x15, CRC = 'C';

	// reply to CC 08: byte 0 is the tank type (0 = not activated, until an SN write)
	public volatile byte[] rollCode = {1, 0x11, 0x22, 0x33};
	// its own serial: the last 10 bytes of its tank id, after the roll code
	private final byte[] serial = {0x54, 0x65, 0x76, (byte) 0x87, (byte) 0x98, (byte) 0xA9, (byte) 0xBA, (byte) 0xCB,
			(byte) 0xDC, (byte) 0xED};
	// what the app last set
	public volatile byte[] sn;
	public volatile int leftSpeed = 100, rightSpeed = 100, lifeMask = -1, lightMode = -1, gunState = -1;
	public final List<Integer> shots = Collections.synchronizedList(new ArrayList<Integer>());

	// firmware update (over YModem or DFU)
	public volatile String firmwareName;
	public volatile byte[] firmware;
	private boolean bootloader, ymodem;
	private int expectedBlock, eotCount, fileSize;
	private byte[] ymodemBuffer = new byte[0];
	private ByteArrayOutputStream file;
	private final TankDfu dfu;

	public TankHost(String address) {
		this(address, "Melmerix-Armor", -50, new byte[] {0x12, 0x00, 0x00});
	}

	public TankHost(String address, String name, int rssi, byte[] manufacturerData) {
		super(address, name, rssi, manufacturerData);
		dfu = new TankDfu(this, name.endsWith("-DFU"));
	}

	/** Its 14-byte id (reply to CC 0B): the roll code, so byte 0 is the tank type, then its serial. */
	public byte[] tankId() {
		byte[] id = Arrays.copyOf(rollCode, 14);
		System.arraycopy(serial, 0, id, 4, 10);
		return id;
	}

	/** Reports being hit by an IR shot carrying the attack id. */
	public void hit(int attackId) {
		notify(frame(0x02, new byte[] {(byte) (attackId >> 8), (byte) attackId}));
	}

	@Override
	protected List<BluetoothGattService> moreServices() {
		return dfu.services();
	}

	@Override
	protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
		dfu.onWrite(characteristic, value);
	}

	@Override
	protected void onFrame(byte[] f) {
		switch (f[1] & 0xFF) {
		case 0x01:
			leftSpeed = f[3] & 0xFF;
			rightSpeed = f[4] & 0xFF;
			break;
		case 0x02:
			shots.add(((f[3] & 0xFF) << 8) | (f[4] & 0xFF));
			break;
		case 0x03:
			if (f[3] == 1) {
				lifeMask = f[4] & 0xFF;
			} else if (f[3] == 2) {
				lightMode = f[4] & 0xFF;
			} else if (f[3] == 4) {
				gunState = f[4] & 0xFF;
			}
			break;
		case 0x05:
			bootloader = true;
			break;
		case 0x06:
			sn = Arrays.copyOfRange(f, 3, f.length - 1);
			activate(sn);
			break;
		case 0x08:
			notify(frame(0x08, rollCode));
			break;
		case 0x0B:
			notify(frame(0x0B, tankId()));
			break;
		case 0xFE:
			if (bootloader) {
				ymodem = true;
				expectedBlock = 0;
				eotCount = 0;
				ymodemBuffer = new byte[0];
				file = new ByteArrayOutputStream();
				notify(new byte[] {CRC});
			}
			break;
		}
	}

	@Override
	protected void onWrite(byte[] chunk) {
		if (!ymodem) {
			super.onWrite(chunk);
			return;
		}
		byte[] buffer = new byte[ymodemBuffer.length + chunk.length];
		System.arraycopy(ymodemBuffer, 0, buffer, 0, ymodemBuffer.length);
		System.arraycopy(chunk, 0, buffer, ymodemBuffer.length, chunk.length);
		while (buffer.length > 0 && ymodem) {
			if (buffer[0] == EOT) {
				buffer = Arrays.copyOfRange(buffer, 1, buffer.length);
				// the first EOT is refused, the second taken, then the closing header is asked for
				eotCount++;
				notify(eotCount == 1 ? new byte[] {NAK} : new byte[] {ACK, CRC});
			} else if (buffer[0] == SOH) {
				if (buffer.length < 133) {
					break;
				}
				onBlock(Arrays.copyOfRange(buffer, 0, 133));
				buffer = Arrays.copyOfRange(buffer, 133, buffer.length);
			} else {
				buffer = Arrays.copyOfRange(buffer, 1, buffer.length);
			}
		}
		ymodemBuffer = buffer;
	}

	private void onBlock(byte[] b) {
		int n = b[1] & 0xFF;
		if ((b[2] & 0xFF) != (~n & 0xFF) || crc16(b, 3, 128) != (((b[131] & 0xFF) << 8) | (b[132] & 0xFF))) {
			notify(new byte[] {NAK});
		} else if (n == 0 && eotCount >= 2) {
			// closing empty header: the transfer is over and the tank leaves the bootloader
			notify(new byte[] {ACK});
			ymodem = false;
			bootloader = false;
			byte[] data = file.toByteArray();
			run(Arrays.copyOf(data, Math.min(fileSize, data.length)));
			advertise();
		} else if (n == 0 && expectedBlock == 0) {
			int end = 3;
			while (b[end] != 0) {
				end++;
			}
			firmwareName = new String(b, 3, end - 3);
			int sizeEnd = end + 1;
			while (b[sizeEnd] != 0 && b[sizeEnd] != ' ') {
				sizeEnd++;
			}
			fileSize = Integer.parseInt(new String(b, end + 1, sizeEnd - end - 1));
			expectedBlock = 1;
			notify(new byte[] {ACK, CRC});
		} else if (n == (expectedBlock & 0xFF)) {
			file.write(b, 3, 128);
			expectedBlock++;
			notify(new byte[] {ACK});
		} else if (n == ((expectedBlock - 1) & 0xFF)) {
			// a block sent again after its ACK was lost
			notify(new byte[] {ACK});
		} else {
			notify(new byte[] {NAK});
		}
	}

	// it runs the new firmware, whose version it advertises from then on (the image's first byte)
	void run(byte[] image) {
		firmware = image;
		manufacturerData[0] = image.length > 0 ? image[0] : 0;
	}

	// The SN write (8 bytes) as the app builds it from this tank's id: with s = the id's first 12
	// bytes bit-reversed (the app's XOR key is zero), bytes 0-3 are reverse(s ^ SN), 4-7 the
	// bit-reversed CRCs of the SN and of s. One that checks out activates the tank: the SN is
	// its roll code from then on.
	private void activate(byte[] enc) {
		if (enc.length != 8) {
			return;
		}
		byte[] id = tankId(), s = new byte[12], code = new byte[4];
		for (int i = 0; i < 12; i++) {
			s[i] = reverse(id[i]);
		}
		for (int i = 0; i < 4; i++) {
			code[i] = (byte) (reverse(enc[i]) ^ s[i]);
		}
		if (word(enc, 4) == crc16(code, 0, 4) && word(enc, 6) == crc16(s, 0, 12)) {
			rollCode = code;
		}
	}

	private static int word(byte[] b, int i) {
		return ((reverse(b[i]) & 0xFF) << 8) | (reverse(b[i + 1]) & 0xFF);
	}

	private static byte reverse(byte b) {
		return (byte) (Integer.reverse(b & 0xFF) >>> 24);
	}

	// CRC-16/XMODEM
	private static int crc16(byte[] data, int offset, int length) {
		int crc = 0;
		for (int i = offset; i < offset + length; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int k = 0; k < 8; k++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return crc & 0xFFFF;
	}
}
