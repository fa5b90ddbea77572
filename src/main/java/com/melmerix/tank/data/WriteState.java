/*
 * Writing phases: start, running, then stop.
 */
package com.melmerix.tank.data;

// 数据发送阶段
public enum WriteState {

	WRITTING_START,
	WRITTING_RUNNIG,
	WRITTING_STOP,
	
	
}
