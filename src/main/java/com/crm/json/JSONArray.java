package com.crm.json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * JSON数组：有序的值序列。<br>
 * 可由JSON文本（严格的JSON语法）或集合构建，toString输出紧凑的JSON文本。
 */
public class JSONArray {

	final List<Object> list = new ArrayList<Object>();

	public JSONArray() {
	}

	/**
	 * 由JSON文本构建
	 * 
	 * @param source
	 *            以'['开始、以']'结束的JSON文本
	 * @throws JSONException
	 *             文本不是一个JSON数组
	 */
	public JSONArray(String source) throws JSONException {
		JSONObject.Parser parser = new JSONObject.Parser(source);
		parser.readArray(this);
		parser.end();
	}

	/**
	 * 由集合构建，元素按JSONObject的规则转换
	 */
	public JSONArray(Collection<?> collection) {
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

	public int getInt(int index) throws JSONException {
		return JSONObject.toNumber(index, get(index)).intValue();
	}

	public long getLong(int index) throws JSONException {
		return JSONObject.toNumber(index, get(index)).longValue();
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		Object object = get(index);
		if (object instanceof JSONObject) {
			return (JSONObject) object;
		}
		throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
	}

	public JSONArray getJSONArray(int index) throws JSONException {
		Object object = get(index);
		if (object instanceof JSONArray) {
			return (JSONArray) object;
		}
		throw new JSONException("JSONArray[" + index + "] is not a JSONArray.");
	}

	/**
	 * 在末尾追加一个值
	 */
	public JSONArray put(Object value) {
		this.list.add(JSONObject.wrap(value));
		return this;
	}

	public Object remove(int index) {
		return index >= 0 && index < this.list.size() ? this.list.remove(index) : null;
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
