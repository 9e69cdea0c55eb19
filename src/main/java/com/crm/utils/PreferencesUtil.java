/*
 * Reads and writes the "userinfo" preferences file. Non-empty string values are stored encrypted
 * with AESBase under one constant key and decrypted on read. Empty or null values are written as
 * given, and reading an empty or absent value returns the caller's default without decrypting.
 * Booleans bypass encryption and are read directly.
 */
package com.crm.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferencesUtil {

	public static String getString(Context context, String key,
			String defaultvalue) {
		SharedPreferences sharedpreferences = context.getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);
		String value = sharedpreferences.getString(key, "");
		return (value == null || value.equals("")) ? defaultvalue : AESBase
				.decrypt(value, "AES_KEY_PLACEHOLDER");
	}

	public static long getLong(Context context, String key, long defaultvalue) {
		SharedPreferences sharedpreferences = context.getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);
		String value = sharedpreferences.getString(key, "");
		if (value == null || value.equals(""))
			return defaultvalue;
		value = AESBase.decrypt(value, "AES_KEY_PLACEHOLDER");
		// Only a non-empty all-digit string becomes a number. Anything else, e.g. "-5" or "12a",
		// yields 0, not the default.
		return value.length() > 0 && value.matches("[0-9]*") ? Long
				.valueOf(value) : 0;
	}

	public static boolean getBoolean(Context context, String key,
			boolean defaultvalue) {
		SharedPreferences sharedpreferences = context.getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);
		return sharedpreferences.getBoolean(key, defaultvalue);
	}

	@SuppressLint("CommitPrefEdits")
	public static void setValue(Context context, String key, String value) {
		SharedPreferences sharedpreferences = context.getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		if (value != null && !value.equals("")) {
			editor.putString(key, AESBase.encrypt(value, "AES_KEY_PLACEHOLDER"));
		} else {
			// A null value removes the key, since SharedPreferences treats putString with null
			// that way. An empty string stays stored as "", which getString later maps to the
			// default.
			editor.putString(key, value);
		}
		editor.commit();
	}

	@SuppressLint("CommitPrefEdits")
	public static void setValue(Context context,
			Map<String, String> hashMap) {
		// A null or empty map writes nothing.
		if (hashMap != null && !hashMap.isEmpty()) {

			SharedPreferences sharedpreferences = context.getSharedPreferences(
					"userinfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedpreferences.edit();
			for (Map.Entry<String, String> entry : hashMap.entrySet()) {
				if (entry.getValue() == null || entry.getValue().equals("")) {
					editor.putString(entry.getKey(), "");
					continue;
				}
				editor.putString(entry.getKey(),
						AESBase.encrypt(entry.getValue(), "AES_KEY_PLACEHOLDER"));
			}
			// One commit writes all entries together.
			editor.commit();
		}
	}
}
