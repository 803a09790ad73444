/*
 * A single menu row as read from a plist: its title, icon, type and the type's extra value,
 * whether it needs member credentials, and an optional counter.
 */
package com.quamelia.entity;

public class ScreenElement {
	private String icon;
	private String title;
	/**
	 * HomeActivity compares this without case against url, plist and locateme. typeExtra follows
	 * from it: a page URL, a plist name or URL, or an optional page to open before the map.
	 */
	private String type;
	private String typeExtra;
	private boolean isProtected;
	/**
	 * In the tests this holds a URL whose fetched count becomes the row's badge for a member.
	 */
	private String counter;
	private String customProperty;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeExtra() {
		return typeExtra;
	}

	public void setTypeExtra(String typeExtra) {
		this.typeExtra = typeExtra;
	}

	public boolean isProtected() {
		return isProtected;
	}

	public void setProtected(boolean isProtected) {
		this.isProtected = isProtected;
	}

	public String getCounter() {
		return counter;
	}

	public void setCounter(String counter) {
		this.counter = counter;
	}

	public void setCustomProperty(String customProperty) {
		this.customProperty = customProperty;
	}
}
