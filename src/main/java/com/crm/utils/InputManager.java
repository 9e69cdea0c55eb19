/*
 * Hides the soft keyboard for the window holding the given view, using the input method service.
 */
package com.crm.utils;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 虚拟键盘
 *
 */
public class InputManager {
	/**
	 * 关闭虚拟键盘
	 * 
	 * @param conext
	 */
	public static void hidden(Context conext,View v) {
		InputMethodManager imm = (InputMethodManager)
		conext.getSystemService(Context.INPUT_METHOD_SERVICE);
		IBinder iBinder = v.getWindowToken();
		imm.hideSoftInputFromWindow(iBinder, 0);
	}
}
