/*
 * Holds an output Writer and a one-character mode, which construction always sets to 'i'.
 */
package com.crm.json;

import java.io.Writer;

/**
 * JSONStringer的父类：持有输出目标writer和当前状态mode。
 * mode：'i' 初始，'d' 完成（JSONStringer只在'd'时返回已写出的文本）。
 */
public class JSONWriter {

	/**
	 * 当前状态：'i' 初始，'d' 完成
	 */
	protected char mode;

	/**
	 * 输出目标
	 */
	protected Writer writer;

	public JSONWriter(Writer w) {
		this.mode = 'i';
		this.writer = w;
	}
}
