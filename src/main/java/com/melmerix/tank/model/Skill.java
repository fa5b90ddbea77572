/*
 * Bean for one skill entry: strings for ids, name, levels, price, image, description and hint,
 * plus five flags for focus, learned, unlocked, usable and equipped. Levels and price are held as
 * strings, so callers must parse them. Every flag starts false until its setter runs.
 */
package com.melmerix.tank.model;

public class Skill {

	/**
	 * Joined with idSuffix, with nothing between them, into the id that toString prints.
	 */
	private String idPrefix;
	private String idSuffix;
	/**
	 * Held as text, so comparing two levels as strings orders "10" before "9".
	 */
	private String maxLevel;
	private String name;
	private String totalPrice;
	
	private boolean isFocus;
	
	private String image;
	private String stars;
	private String lightStars;
	
	private boolean isLearned;
	private boolean isUnlocked;
	private boolean isUsable;
	
	public void setImage(String image) {
		this.image = image;
	}

	public void setUsable(boolean isUsable) {
		this.isUsable = isUsable;
	}

	private String unlockLevel; // 解锁等级
	private String skillType;
	private String category;
	
	private String skillLevel;
	private String tankLockLevel; 	// 车辆解锁等级
	private boolean isEquipped;
	private String description;
	private String hint; 
	private String iconUrl;
	
	public String getImage() {
		return image;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategory() {
		return category;
	}

	public void setUnlocked(boolean isUnlocked) {
		this.isUnlocked = isUnlocked;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setEquipped(boolean isEquipped) {
		this.isEquipped = isEquipped;
	}
	
	public boolean isUsable() {
		return isUsable;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLearned(boolean isLearned) {
		this.isLearned = isLearned;
	}

	public boolean isUnlocked() {
		return isUnlocked;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setFocus(boolean isFocus) {
		this.isFocus = isFocus;
	}

	public boolean isEquipped() {
		return isEquipped;
	}

	public void setTankLockLevel(String tankLockLevel) {
		this.tankLockLevel = tankLockLevel;
	}

	public String getDescription() {
		return description;
	}

	public void setIdPrefix(String idPrefix) {
		this.idPrefix = idPrefix;
	}

	public String getHint() {
		return hint;
	}

	public void setIdSuffix(String idSuffix) {
		this.idSuffix = idSuffix;
	}

	public String getTankLockLevel() {
		return tankLockLevel;
	}

	public void setMaxLevel(String maxLevel) {
		this.maxLevel = maxLevel;
	}

	public String getIdPrefix() {
		return idPrefix;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdSuffix() {
		return idSuffix;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getMaxLevel() {
		return maxLevel;
	}

	public void setSkillType(String skillType) {
		this.skillType = skillType;
	}

	public String getName() {
		return name;
	}

	public void setSkillLevel(String skillLevel) {
		this.skillLevel = skillLevel;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public boolean isLearned() {
		return isLearned;
	}

	public boolean isFocus() {
		return isFocus;
	}

	public String getSkillLevel() {
		return skillLevel;
	}

	/**
	 * Leaves out image, iconUrl, category, description, hint and every flag except isFocus.
	 */
	@Override
	public String toString() {
		return "Skill{" +
				"id='" + idPrefix + "" + idSuffix + "',"+
				" maxLevel='" + maxLevel + '\'' +
				", name='" + name + '\'' +
				", totalPrice='" + totalPrice + '\'' +
				", isFocus=" + isFocus +
				", stars='" + stars + '\'' +
				", lightStars='" + lightStars + '\'' +
				", unlockLevel='" + unlockLevel + '\'' +
				", skillType='" + skillType + '\'' +
				", skillLevel='" + skillLevel + '\'' +
				", tankLockLevel='" + tankLockLevel + '\'' +
				'}';
	}
	
}
