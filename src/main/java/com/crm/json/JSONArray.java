/*
 * Ordered list of JSON values: every added value passes through JSONObject.wrap, and serialization
 * writes each element with JSONObject.writeValue into one shared StringBuilder.
 */
package com.crm.json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * JSON数组：有序的值序列。<br>
 * 由集合或put构建，或在解析JSON文本时得到；toString输出紧凑的JSON文本。
 */
public class JSONArray {

	/**
	 * Package-visible so JSONObject.Parser can append parsed values directly without going through
	 * wrap.
	 */
	final List<Object> list = new ArrayList<Object>();

	public JSONArray() {
	}

	/**
	 * 由集合构建，元素按JSONObject的规则转换
	 */
	public JSONArray(Collection<?> collection) {
		// A null collection yields an empty array rather than an error.
		if (collection != null) {
			for (Object object : collection) {
				this.list.add(JSONObject.wrap(object));
			}
		}
	}

	public int length() {
		return this.list.size();
	}

	/**
	 * 取值，下标越界时抛出异常
	 */
	public Object get(int index) throws JSONException {
		if (index < 0 || index >= this.list.size()) {
			throw new JSONException("JSONArray[" + index + "] not found.");
		}
		return this.list.get(index);
	}

	public String getString(int index) throws JSONException {
		return get(index).toString();
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		Object object = get(index);
		if (object instanceof JSONObject) {
			return (JSONObject) object;
		}
		throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
	}

	/**
	 * 在末尾追加一个值
	 */
	public JSONArray put(Object value) {
		this.list.add(JSONObject.wrap(value));
		return this;
	}

	/**
	 * 紧凑的JSON文本
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	/**
	 * Appends into the caller's builder so nested arrays and objects share one buffer; elements
	 * are comma-separated with no spaces, e.g. [1,"a",null].
	 */
	void write(StringBuilder sb) {
		sb.append('[');
		for (int i = 0; i < this.list.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			JSONObject.writeValue(sb, this.list.get(i));
		}
		sb.append(']');
	}
}
