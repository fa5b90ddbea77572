/*
 * Device kinds: tank, phone and UPAN, compared by constant.
 */
package com.melmerix.tank.data;

// 设备类型
public enum DeviceType {
	DEVICE_TYPE_TANK, 
	DEVICE_TYPE_PHONE, 
	DEVICE_TYPE_UPAN,
}
