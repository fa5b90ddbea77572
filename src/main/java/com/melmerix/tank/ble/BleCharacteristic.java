package com.melmerix.tank.ble;

import java.util.UUID;

/**
 * One GATT characteristic as BleMessenger lists it: a name, its UUID and the property string
 * "write", "read" or "notify".
 */
public class BleCharacteristic {
	public String name;
	public UUID uuid;
	public String property;

	public BleCharacteristic(String name, UUID uuid, String property) {
		this.name = name;
		this.uuid = uuid;
		this.property = property;
	}
}
