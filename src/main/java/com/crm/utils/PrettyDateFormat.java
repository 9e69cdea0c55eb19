/*
 * Formats recent dates as relative Chinese text and older ones with the ordinary SimpleDateFormat
 * pattern. The constructor splits the relative pattern once into a prefix, a '#' run and a suffix.
 * Each format call asks pretty for the relative part and, when there is one, surrounds it with the
 * prefix and suffix, each formatted on its own. Only this format overload is overridden, so
 * parsing still uses the full pattern.
 */
package com.crm.utils;

import android.annotation.SuppressLint;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 友好的日期格式
 * new PrettyDateFormat("###", "yyyy-MM-dd"): the run of '#' in the first pattern stands for a
 * relative time, and its length for how many days back get a word: "#" 今天, "##" 今天/昨天,
 * "###" 今天/昨天/前天. Within a minute it reads 刚刚, within five minutes N分钟前, otherwise the
 * word and the time (今天 09:05). Dates outside that range, and future dates, use the second
 * pattern. Text around the '#' run is a SimpleDateFormat pattern.
 */
@SuppressLint("SimpleDateFormat")
public class PrettyDateFormat extends SimpleDateFormat {

	private static final long serialVersionUID = 1L;

	private static final String[] DAY_WORDS = { "今天", "昨天", "前天" };

	// '#'之前和之后的格式
	private final String prefixPattern;
	private final String suffixPattern;
	// 用词表示的天数
	private final int days;

	public PrettyDateFormat(String prettyPattern, String fullPattern) {
		super(fullPattern, Locale.CHINA);
		// Only the first run of '#' counts; any later '#' stays part of the suffix pattern.
		int start = prettyPattern.indexOf('#');
		if (start < 0) {
			prefixPattern = prettyPattern;
			suffixPattern = "";
			// With no '#', days is 0, so pretty always returns null and the full pattern is always
			// used.
			days = 0;
		} else {
			int end = start;
			while (end < prettyPattern.length() && prettyPattern.charAt(end) == '#') {
				end++;
			}
			prefixPattern = prettyPattern.substring(0, start);
			suffixPattern = prettyPattern.substring(end);
			// A run longer than three is capped because there are only three words, so "#####"
			// still means 今天/昨天/前天.
			days = Math.min(end - start, DAY_WORDS.length);
		}
	}

	@Override
	public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
		String pretty = pretty(date);
		if (pretty == null) {
			return super.format(date, toAppendTo, pos);
		}
		if (prefixPattern.length() > 0) {
			// This object's own pattern is the full one, so the prefix and suffix each get their
			// own formatter.
			toAppendTo.append(new SimpleDateFormat(prefixPattern, Locale.CHINA).format(date));
		}
		toAppendTo.append(pretty);
		if (suffixPattern.length() > 0) {
			toAppendTo.append(new SimpleDateFormat(suffixPattern, Locale.CHINA).format(date));
		}
		return toAppendTo;
	}

	/**
	 * The relative text for date, or null when the full pattern applies.
	 */
	private String pretty(Date date) {
		if (days == 0) {
			return null;
		}
		long now = System.currentTimeMillis();
		long diff = now - date.getTime();
		// A date in the future, for example from clock skew, falls back to the full pattern.
		if (diff < 0) {
			return null;
		}
		// Midnight today in the default time zone marks the start of day 0.
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		for (int i = 0; i < days; i++) {
			Calendar dayStart = (Calendar) today.clone();
			// Days are tried from today backward, so the first start of day at or before the date
			// is the day the date falls on.
			dayStart.add(Calendar.DAY_OF_MONTH, -i);
			if (date.getTime() >= dayStart.getTimeInMillis()) {
				// Minute texts apply only to today: 23:58 yesterday seen at 00:01 reads 昨天 23:58,
				// not 3分钟前.
				if (i == 0 && diff < 60 * 1000L) {
					return "刚刚";
				}
				if (i == 0 && diff < 5 * 60 * 1000L) {
					// For example, a difference of 150000 ms gives 2分钟前; this branch only ever
					// yields 1 to 4.
					return (diff / (60 * 1000L)) + "分钟前";
				}
				return DAY_WORDS[i] + " " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
			}
		}
		return null;
	}
}
