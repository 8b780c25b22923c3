package com.torderex.events.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store of the signed-in user and the cached events, kept in the app's shared
 * preferences. A missing key reads as "".
 */
public class LocalStorage {
	public static final String USERID = "USERID";
	public static final String USERNAME = "USERNAME";
	public static final String USERIMAGE = "USERIMAGE";
	public static final String INTERESTS = "INTERESTS";
	public static final String EVENTS = "EVENTS";
	public static final String REG_ID = "REG_ID";
	public static final String EMAIL = "EMAIL";

	private SharedPreferences preferences;

	public LocalStorage(Context context) {
		preferences = context.getSharedPreferences("LocalStorage", Context.MODE_PRIVATE);
	}

	public String GetItem(String key) {
		return preferences.getString(key, "");
	}

	public void AddItem(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * Removes every key, as logout does.
	 */
	public void Clear() {
		preferences.edit().clear().commit();
	}
}
