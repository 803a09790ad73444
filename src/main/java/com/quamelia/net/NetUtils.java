/*
 * Returns the portal.url system property as the base URL, else the built-in default.
 */
package com.quamelia.net;

public class NetUtils {
	
	private static final String BASE_URL = "http://portal.example/";
	
	public String getBaseURL() {
		return System.getProperty("portal.url", BASE_URL);
	}
	
}
