/*
 * Lets a subclass react to text edits by writing only onTextChanged, which stays abstract here
 * because this class leaves it undefined.
 */
package com.crm.custom.listener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 输入框内容变化监听
 * A TextWatcher that only needs onTextChanged; the other two callbacks do nothing.
 */
public abstract class TextChangeListener implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
