/*
 * Receiving phases: start, running, then stop.
 */
package com.melmerix.tank.data;

// 数据接收阶段
public enum ReceiveState {

	RECEIVE_START,
	RECEIVE_RUNNING,
	RECEIVE_STOP,

}
