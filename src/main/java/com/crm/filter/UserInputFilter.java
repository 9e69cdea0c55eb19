/*
 * Removes unwanted characters as text is typed or pasted: filter scans only the inserted span
 * source[start, end) and returns null when nothing was dropped, so the field keeps the input
 * untouched.
 */
package com.crm.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 过滤特殊字符
 * Drops the characters that break the values the app sends on (form values are joined as
 * name=value&..., text goes into JSON and SOAP): & = < > " ' \ ` ^ | { } [ ] ~ # $, control
 * characters and emoji (characters outside the basic plane). Letters, digits, Chinese, spaces,
 * line breaks and the usual punctuation (. , - _ @ : ; ! ? ( ) / + % * and their Chinese forms)
 * are kept.
 */
public class UserInputFilter implements InputFilter {

	private static final String SPECIAL_CHARS = "&=<>\"'\\`^|{}[]~#$";

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder kept = null;
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (isSpecial(c)) {
				if (kept == null) {
					// The builder is created at the first dropped character and seeded with the
					// characters before it; e.g. inserting "a&b" copies "a", skips "&", then
					// appends "b".
					kept = new StringBuilder(end - start);
					kept.append(source, start, i);
				}
			} else if (kept != null) {
				kept.append(c);
			}
		}
		// null keeps the input as it is
		return kept == null ? null : kept.toString();
	}

	private static boolean isSpecial(char c) {
		if (SPECIAL_CHARS.indexOf(c) != -1) {
			return true;
		}
		// Both halves of a surrogate pair are dropped, so no lone half is left.
		if (Character.isSurrogate(c)) {
			return true;
		}
		// 控制字符，换行和制表符除外
		return Character.isISOControl(c) && c != '\n' && c != '\t';
	}
}
