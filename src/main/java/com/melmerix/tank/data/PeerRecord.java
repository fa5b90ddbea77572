/*
 * Holds a peer's index, name, status, address and data through setters only; toString renders them
 * as a five-element JSON-style array with every value, numbers and nulls included, wrapped in
 * double quotes.
 */
package com.melmerix.tank.data;

public class PeerRecord {

	private int index;
	private String name;
	private int status;
	private String address;
	private String data;

	public void setIndex(int index) {
		this.index = index;
	}

	public void setName (String name) {
		this.name = name;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setData (String data) {
		this.data = data;
	}

	@Override
	public String toString () {
		return "[" + 
				'"' + index + '"' +
				',' + 
				'"' + name + '"' + 
				',' + 
				'"' + status + '"' + 
				',' + 
				'"' + address + '"' + 
				',' + 
				'"' + data + '"' +
				"]";
	}
	
}
