/*
 * Holds one parsed menu screen: its name, images, banner URL and ordered elements. It also keeps a
 * forgot-password URL in a static field, so the URL outlives the Screen that set it.
 */
package com.quamelia.entity;

import java.util.ArrayList;
import java.util.List;

public class Screen {
	// The home plist's Banner names it; every members page reads it
	private static String forgotPasswordUrl;

	private String name;
	private String image2;
	private String image3;
	private String bannerUrl;
	/**
	 * Starts empty and is returned directly by getScreenElements, so callers see and can change
	 * the live list; rows keep the order in which they were added.
	 */
	private List<ScreenElement> screenElements = new ArrayList<ScreenElement>();

	public static String getForgotPasswordUrl() {
		return forgotPasswordUrl;
	}

	public static void setForgotPasswordUrl(String url) {
		forgotPasswordUrl = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImage2(String image2) {
		this.image2 = image2;
	}

	public void setImage3(String image3) {
		this.image3 = image3;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public List<ScreenElement> getScreenElements() {
		return screenElements;
	}

	public void addScreenElement(ScreenElement element) {
		screenElements.add(element);
	}
}
