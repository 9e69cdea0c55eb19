/*
 * Wraps chat text in a Spannable so it can be set with the spannable buffer type. Null text
 * becomes an empty text.
 */
package com.crm.linkman.utils;

import android.content.Context;
import android.text.Spannable;

/**
 * 聊天文字转为可显示的Spannable。本应用的聊天只发文字，没有表情面板和表情图片，文字原样保留
 */
public class SmileUtils {

	private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

	public static Spannable getSmiledText(Context context, CharSequence text) {
		return spannableFactory.newSpannable(text == null ? "" : text);
	}
}
