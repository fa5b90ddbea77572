/*
 * Carries one byte payload with a timestamp and an index. setData stores the caller's array
 * itself, so later changes to it show through getData, and a null array throws.
 */
package com.melmerix.tank.data;

public class DataPacket {
	private byte[] data;
	private long timestamp;
	private int index;


	public void setData(byte[] data){
		this.data = new byte[data.length];
		this.data = data;
	}
	
	public void setTimestamp(long timestamp){
		this.timestamp = timestamp;
	}
	
	public byte[] getData(){
		return this.data;
	}
	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
