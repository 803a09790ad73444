/*
 * Hashes text for the portal login.
 */
package com.quamelia.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class StringUtils {

	// Lowercase hex MD5 of the text, as the portal compares it
	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// Signum 1 keeps the 16 bytes positive, and %032x puts back leading zeros that
			// BigInteger drops, so a digest starting 0x0a gives 0a, not a.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
