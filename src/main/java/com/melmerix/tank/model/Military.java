/*
 * Plain bean with a name, an honour text and a logo held two ways, as an int logoSrc and a string
 * logoUrl, each with a getter and setter. toString prints the other three fields but not logoUrl.
 */
package com.melmerix.tank.model;

public class Military {

	private int logoSrc;
	private String honour;
	private String name;
	private String logoUrl;
	
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public int getLogoSrc() {
		return logoSrc;
	}
	
	public String getHonour() {
		return honour;
	}
	
	public String getName() {
		return name;
	}

	public void setLogoSrc(int logoSrc) {
		this.logoSrc = logoSrc;
	}

	public void setHonour(String honour) {
		this.honour = honour;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "Military{" +
				"logoSrc=" + logoSrc +
				", honour='" + honour + '\'' +
				", name='" + name + '\'' +
				'}';
	}
}
