/*
 * Static helpers that read a UTF-8 stream into text, shift password characters against a repeating
 * key and back, and escape or wrap markup by a numeric mode.
 */
package com.quamelia.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ConversionUtils {
	
	private static final String ENCRYPT_KEY = "password-encryption-key-placeholder-0000000000000000";
	
	
	/**
	 * A null stream gives an empty string; otherwise each line gains a trailing newline, and the
	 * stream is closed even when reading fails.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
	    String string = "";
	    if (is != null) {
	        StringBuilder sb = new StringBuilder();
	        String line;

	        try {
	            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	            while ((line = reader.readLine()) != null) {
	                sb.append(line).append("\n");
	            }
	        } finally {
	            is.close();
	        }
	        string = sb.toString();
	    }

	    return string;
	}
	
	// Shifts each character by the key character at the same position, the key repeating
	public static String encryptPassword(String pass){
		StringBuffer password = new StringBuffer();
		char[] key = ENCRYPT_KEY.toCharArray();
		char[] value = pass.toCharArray();
		
		int count = 0;
		
		for(char c : value){
			// Position 0 and position key.length both use key[0]; the char cast wraps sums past
			// 65535.
			int temp = c + key[count % key.length];
			count++;
			
			password.append((char)temp);
		}
		
		return password.toString();
	}
	
	public static String decryptPassword(String pass){
		StringBuffer password = new StringBuffer();
		char[] key = ENCRYPT_KEY.toCharArray();
		char[] value = pass.toCharArray();
		
		int count = 0;
		
		for(char c : value){
			// Subtracting the same key character undoes encryptPassword, wrap included.
			int temp = c - key[count % key.length];
			count++;
			
			password.append((char)temp);
		}
		
		return password.toString();
	}
	
	public static String escapedHTML(String html, int type){
		
		// Type 0 turns &#160; into &amp;nbsp;; types other than 0 and 1 return the input
		// unchanged.
		switch(type){
			case 0:{
						html = html.replaceAll("&#160;", "&nbsp;");
						html = html.replaceAll("&", "&amp;");
						break;
					}
			case 1: {
						html = "<![CDATA["+html+"]]>";
						break;
					}
		}
		
		return html;
	}
}
