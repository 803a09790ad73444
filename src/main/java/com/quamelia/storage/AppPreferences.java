/*
 * Keeps app state in one private SharedPreferences file: setup and push-registration flags, a
 * generated device id, login credentials, a member number and a few user settings, plus URL-keyed
 * entries for ETags and counter values. Each setter commits synchronously, so the value is on disk
 * when the call returns. ETag and counter entries share the fixed keys' namespace, so a URL used
 * for both purposes, or equal to a fixed key, overwrites the other entry.
 */
package com.quamelia.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.SecureRandom;

public class AppPreferences {
	
	private SharedPreferences preferences;
	
	private static final String FILE = "prefs";
	
	private static final String KEY_SETUP_DONE = "key_setup_done";
	private static final String KEY_DEVICE_REGISTERED = "key_device_registered";
	private static final String KEY_REG_VERSION = "key_reg_version";
	private static final String KEY_DEVICE_ID = "key_device_id";
	private static final String KEY_REG_ID = "key_reg_id";
	private static final String KEY_USERNAME = "key_username";
	private static final String KEY_PASSWORD = "key_password";
	private static final String KEY_MEMBER_NUMBER = "key_member_number";
	private static final String KEY_WINNER = "key_winner";

    private static final String KEY_EMERGENCY_CONTACT_NUMBER = "key_emergency_contact_number";

	public AppPreferences(Context context) {
		this.preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public boolean isSetupDone() {
		return this.preferences.getBoolean(KEY_SETUP_DONE, false);
	}
	
	public void setupDone() {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean(KEY_SETUP_DONE, true);
		editor.commit();
	}
	
	/**
	 * Keyed by the request URL itself; setKeyValue writes to the same key space.
	 */
	public void setEtag(String url, String etag) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(url, etag);
		editor.commit();
	}
	
	public String getEtag(String url) {
		// Empty when no ETag is stored for the URL.
		return preferences.getString(url, "");
	}
	
	public String getRegId() {
		return this.preferences.getString(KEY_REG_ID, "");
	}
	
	public void setRegId(String regId) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KEY_REG_ID, regId);
		editor.commit();
	}
	
	public void setDeviceRegistered() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_DEVICE_REGISTERED, true);
		editor.commit();
	}
	
	public boolean isDeviceRegistered() {
		return preferences.getBoolean(KEY_DEVICE_REGISTERED, false);
	}
	
	public void invalidateDeviceRegistration() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_DEVICE_REGISTERED, false);
		editor.commit();
	}
	
	public int getRegisteredVersion() {
		// Integer.MIN_VALUE marks that no version was ever saved, so it differs from any real
		// version number.
		return preferences.getInt(KEY_REG_VERSION, Integer.MIN_VALUE);
	}
	
	public void setRegisteredVersion(int version) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(KEY_REG_VERSION, version);
		editor.commit();
	}
	
	public String getDeviceId() {
		String deviceID = preferences.getString(KEY_DEVICE_ID, null);
		if (deviceID == null) {
			// 130 random bits in base 32 give at most 26 uppercase characters; the id is stored on
			// first call and returned unchanged afterwards.
			SecureRandom random = new SecureRandom();
			deviceID = new BigInteger(130, random).toString(32).toUpperCase();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(KEY_DEVICE_ID, deviceID);
			editor.commit();
		}
		return deviceID;
	}
	
	public void updateUsernamePassword(String username, String password) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KEY_USERNAME, username);
		// Both values are stored exactly as given, in one commit.
		editor.putString(KEY_PASSWORD, password);
		editor.commit();
	}
	
	public String getUsername() {
		// Null means no login was saved; ScreenAdapter treats it as logged out.
		return this.preferences.getString(KEY_USERNAME, null);
	}
	
	public String getPassword() {
		return this.preferences.getString(KEY_PASSWORD, null);
	}
	
	public void setKeyValue(String key, String value) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public String getValueForKey(String key) {
		// Defaults to "0", the value ScreenAdapter treats as no count to show.
		return this.preferences.getString(key, "0");
	}

	public String getMemberNumber() {
		// Null until a member number is saved.
		return this.preferences.getString(KEY_MEMBER_NUMBER, null);
	}
	
	public void setMemberNumber(String memberNumber) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KEY_MEMBER_NUMBER, memberNumber);
		editor.commit();
	}

    public String getEmergencyContactNumber() {
        // Falls back to "5555" until a number is set.
        return this.preferences.getString(KEY_EMERGENCY_CONTACT_NUMBER, "5555");
    }

    public void setEmergencyContactNumber(String number) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_EMERGENCY_CONTACT_NUMBER, number);
        editor.commit();
    }

	public String getWinnerValue() {
		// Falls back to "N" until a value is set.
		return this.preferences.getString(KEY_WINNER, "N");
	}
	
	public void setWinnerValue(String winnerValue) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KEY_WINNER, winnerValue);
		editor.commit();
	}
	
}
