// Stands in for a UPAN game device ("Melmerix-upan"), the BLE pad the tanks drive past: it
// appears in scans, accepts the connection, takes the on/off, colour and info commands
// (CC 30, CC 32, CC 36) and reports tanks passing it (CC 33) when told to.
package com.melmerix.tank.stubs.ble;

import java.io.ByteArrayOutputStream;

public class UpanHost extends BleHost {
	public volatile boolean enabled;
	// RGB the app set, -1 before any
	public volatile int color = -1;
	public volatile byte[] serialNumber = {0x55, 0x50, 0x00, 0x01};
	public volatile int batteryMillivolts = 3900;

	public UpanHost(String address) {
		super(address, "Melmerix-upan", -50, new byte[] {0x01, 0x00, 0x00});
	}

	/** Reports one or two tanks (their 4-byte ids) passing the pad. */
	public void tankPassed(byte[]... tankIds) {
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		for (byte[] id : tankIds) {
			payload.write(id, 0, id.length);
		}
		notify(frame(0x33, payload.toByteArray()));
	}

	@Override
	protected void onFrame(byte[] f) {
		switch (f[1] & 0xFF) {
		case 0x30:
			enabled = f[3] == 1;
			break;
		case 0x32:
			color = ((f[4] & 0xFF) << 16) | ((f[5] & 0xFF) << 8) | (f[6] & 0xFF);
			break;
		case 0x36:
			// 15 bytes: 9 of device state, the serial number, the battery voltage in mV
			byte[] info = new byte[15];
			System.arraycopy(serialNumber, 0, info, 9, 4);
			info[13] = (byte) (batteryMillivolts >> 8);
			info[14] = (byte) batteryMillivolts;
			notify(frame(0x36, info));
			break;
		}
	}
}
