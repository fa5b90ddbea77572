/*
 * Serializable holder of four public strings (address, serial number, battery and skill id), with
 * a toString that labels serialNumber as upanSN.
 */
package com.melmerix.tank.model;

import java.io.Serializable;

public class Upan implements Serializable {

	public String address;
	public String serialNumber;
	public String battery;
	public String skillId;

	@Override
	public String toString() {
		return "Upan{" +
				"address='" + address + '\'' +
				", upanSN='" + serialNumber + '\'' +
				", Battery='" + battery + '\'' +
				", skillId='" + skillId + '\'' +
				'}';
	}
}
