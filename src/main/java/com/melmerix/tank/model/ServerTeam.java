/*
 * Public-field holder for a name, an int type, an address and a description; toString prints all
 * but description.
 */
package com.melmerix.tank.model;

public class ServerTeam {
	public String name;
	public int type;
	public String address;
	public String description;
	
	public ServerTeam() {
		
	}

	@Override
	public String toString() {
		return "ServerTeam{" +
				"name='" + name + '\'' +
				", type=" + type + ", address='" + address + '\'' +
				'}';
	}
}
