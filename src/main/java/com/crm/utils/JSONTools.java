/*
 * Every getter goes through getValue, which turns a missing object, a missing key or JSON null
 * into null. The value is then converted: numbers are used as they are, other values are parsed
 * from their text, and anything unparseable becomes the default.
 */
package com.crm.utils;

import com.crm.json.JSONObject;

/**
 * 宽松的JSON取值
 * A missing key, a JSON null or a value of the wrong kind gives "", 0 or false instead of an
 * exception, so callers can use the result directly.
 */
public class JSONTools {

	/**
	 * 取字符串，没有时为""
	 */
	public static String getString(JSONObject object, String key) {
		Object value = getValue(object, key);
		return value == null ? "" : value.toString();
	}

	/**
	 * 取long，没有或不是数字时为0
	 */
	public static long getLong(JSONObject object, String key) {
		Object value = getValue(object, key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value != null) {
			try {
				// Parsing as a double accepts text such as "12.7" or "1e3"; the cast truncates
				// toward zero, so "12.7" gives 12.
				return (long) Double.parseDouble(value.toString().trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * 取int，没有或不是数字时为0
	 */
	public static int getInt(JSONObject object, String key) {
		Object value = getValue(object, key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value != null) {
			try {
				// A text value beyond the int range is clamped by the cast, while a Number goes
				// through intValue.
				return (int) Double.parseDouble(value.toString().trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * 取boolean，true或"true"（不分大小写）为true，其余为false
	 */
	public static boolean getBoolean(JSONObject object, String key) {
		Object value = getValue(object, key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return value != null && value.toString().trim().equalsIgnoreCase("true");
	}

	/**
	 * The value under key, or null when the object or key is missing or the value is JSON null.
	 */
	private static Object getValue(JSONObject object, String key) {
		if (object == null || key == null) {
			return null;
		}
		try {
			Object value = object.get(key);
			// Left in, the JSON null sentinel would print as "null" in getString.
			if (value == null || JSONObject.NULL.equals(value)) {
				return null;
			}
			return value;
		} catch (Exception e) {
			return null;
		}
	}
}
