/*
 * Reads a string column from a Cursor and returns the default when the value is null or the read
 * throws, for example when the column name is not in the cursor.
 */
package com.crm.utils;

import android.database.Cursor;

public class DBUtil {

	/**
	 * 根据column_name从游标里面取字符串，如果为空的那就设为其他默认值
	 * 
	 * @param cursor
	 * @param columnName
	 * @param def
	 *            默认值
	 * @return String
	 */
	public static String getString(Cursor cursor, String columnName, String def) {
		String value = def;
		try {
			value = cursor.getString(cursor.getColumnIndex(columnName));
			if (value == null)
				value = def;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
}
