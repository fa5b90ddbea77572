/*
 * Plain bean for one badge: name, regardGold and description as strings, plus an int count and an
 * int icon value, each with a getter and setter. Nothing is validated, so unset fields stay null
 * or 0. toString prints all five fields.
 */
package com.melmerix.tank.model;

public class Badget {
	private String name;			// 勋章名称
	private String regardGold;
	private String description;		// 描述
	private int num;
	private int icon;
	
	public String getName() {
		return name;
	}
	
	public String getRegardGold() {
		return regardGold;
	}
	
	public String getDescription() {
		return description;
	}
	
	public int getNum() {
		return num;
	}
	
	public int getIcon() {
		return icon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRegardGold(String regardGold) {
		this.regardGold = regardGold;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	@Override
	public String toString() {
		return "Badget{" +
				"name='" + name + '\'' +
				", regardGold='" + regardGold + '\'' +
				", description='" + description + '\'' +
				", num=" + num + "," +
				" icon=" + icon + "}";
	}
}
