/*
 * Small text helpers for name labels, default portraits, number formatting and checks on character
 * classes; all calls share one Random.
 */
package com.crm.utils;

import com.crm.constants.Constant;

import java.text.DecimalFormat;
import java.util.Random;

/**
 * 文本工具
 */
public class TextUtil {

	private static final Random RANDOM = new Random();

	/**
	 * 头像上显示的名字标签：名字的最后两个字，不足两个字时为名字本身
	 */
	public static String getNameLabel(String name) {
		if (name == null) {
			return "";
		}
		name = name.trim();
		// The name is trimmed first, so surrounding spaces don't count; "张三丰" gives "三丰" and "李四"
		// stays "李四".
		return name.length() > 2 ? name.substring(name.length() - 2) : name;
	}

	/**
	 * 随机选一个默认头像（Constant.userPortrait的下标，0到4）
	 */
	public static int randomDefaultFaceIndex() {
		// nextInt(n) returns 0 to n-1, so the index always fits the array; an empty array would
		// make it throw.
		return RANDOM.nextInt(Constant.userPortrait.length);
	}

	/**
	 * 按DecimalFormat格式输出数字，如doubleToText(1234.5, "##0.0#")为"1234.5"；格式有误时为""
	 */
	public static String doubleToText(double value, String pattern) {
		try {
			// The DecimalFormat constructor throws IllegalArgumentException for a malformed
			// pattern.
			return new DecimalFormat(pattern).format(value);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	/**
	 * 是否全为汉字
	 */
	public static boolean isChinese(String value) {
		if (value == null || value.length() == 0) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// U+4E00 to U+9FA5 is the basic CJK Unified Ideographs block; Chinese punctuation and
			// extension characters count as not Chinese.
			if (c < '\u4e00' || c > '\u9fa5') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 是否全为英文字母
	 */
	public static boolean isLetter(String value) {
		if (value == null || value.length() == 0) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Only ASCII letters pass; accented letters fail.
			if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
				return false;
			}
		}
		return true;
	}
}
