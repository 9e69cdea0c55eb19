/*
 * Converts between Date values and text in fixed patterns, using shared static formatters for the
 * fixed ones and a new formatter when the caller gives the pattern. Most methods return an empty
 * string, null or the current time instead of throwing, and print any parse error.
 */
package com.crm.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtil {

	@SuppressLint("SimpleDateFormat")
	private static DateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
	private static DateFormat dateFormat3 = new SimpleDateFormat("HH:mm:ss");
	private static DateFormat dateFormat1 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	@SuppressLint("SimpleDateFormat")
	private static DateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	private static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	@SuppressLint("SimpleDateFormat")
	public static String format(Date date, String pattern) {
		String txt = "";
		if (date != null) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
			txt = dateFormat.format(date);
		}
		return txt;
	}

	/**
	 * 格式化日期为yyyy-MM-dd
	 * 
	 * @param date
	 *            日期
	 * @return 日期文本
	 */
	public static String formatDateNoHour(Date date) {
		String txt = "";
		if (date != null) {
			txt = dateFormat2.format(date);
		}
		return txt;
	}

	/**
	 * 去掉日期中的时分秒
	 * 
	 * @param date
	 *            日期
	 * @return 日期
	 */
	public static Date formatDateNoHourM(Date date) {
		// A null date or a parse failure returns the current time, not midnight; otherwise the
		// format-then-parse round trip drops the time of day, giving local midnight of that date.
		Date txt = new Date();
		if (date != null) {
			try {
				txt = dateFormat2.parse(dateFormat2.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return txt;
	}

	/**
	 * 将时间文本转换为时间
	 * 
	 * @param dateTime
	 *            格式为12:12:00
	 * @return 时间
	 */
	public static Date formatDateNoYearM(String dateTime) {
		Date date = null;
		if (dateTime != null && dateTime.length() > 0) {
			try {
				// Only time fields are parsed, so the date part is 1970-01-01 in the default time
				// zone.
				date = dateFormat3.parse(dateTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}

	/**
	 * 格式化日期
	 * 
	 * @param dateTime
	 *            格式为2012-02-01 12:12:00
	 * @return 时间
	 */
	public static Date formatDateNoYear(String dateTime) {
		Date date = null;
		if (dateTime != null && dateTime.length() > 0) {
			try {
				// formatDate returns "" on bad input, and parsing "" throws, so the result is then
				// null.
				date = dateFormat3.parse(DateUtil.formatDate(dateTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}

	/**
	 * 格式化日期
	 * 
	 * @param dateTime
	 *            格式为2012-02-01 12:12:00
	 * @return 时间文本
	 */
	public static String formatDate(String dateTime) {
		String txt = "";
		if (dateTime != null && dateTime.length() > 0) {
			try {
				txt = dateFormat3.format(dateFormat1.parse(dateTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return txt;
	}

	public static Date parse(String txt) {
		Date date = new Date();
		if (txt != null && txt.length() > 0) {
			try {
				if (txt.length() == 10) {
					// A bare yyyy-MM-dd value (10 characters) gets the current time appended:
					// "2012-02-01" becomes "2012-02-01 14:05:09". dateTimeFormat reads only up to
					// the minutes, and parse ignores the trailing ":09". Null, empty or unparsable
					// text gives the current time.
					String currentDate = DateUtil.formatTime(date);
					txt += " " + currentDate;
				}
				date = dateTimeFormat.parse(txt);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}

	/**
	 * 根据format格式将文本转换为日期
	 * 
	 * @param txt
	 *            日期格式文本
	 * @param format
	 *            转换格式
	 * @return
	 */
	public static Date parse(String txt, String format) {
		// Returns null on any failure, including a null or invalid pattern.
		Date date = null;
		try {
			DateFormat dateFormat = new SimpleDateFormat(format);
			date = dateFormat.parse(txt);
			dateFormat.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String formatTime(Date date) {
		String txt = "";
		if (date != null) {
			txt = timeFormat.format(date);
		}
		return txt;
	}

}
