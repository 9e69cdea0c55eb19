/*
 * Checked exception carrying only a message, used for parse and lookup failures.
 */
package com.crm.json;

/**
 * JSON文本解析或取值出错时抛出的异常（受检异常）。
 */
public class JSONException extends Exception {

	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}
}
