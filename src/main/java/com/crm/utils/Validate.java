/*
 * Treats null and empty containers as absent; any other object, an empty string included, counts
 * as present.
 */
package com.crm.utils;

import com.crm.json.JSONArray;

import java.util.Collection;
import java.util.Map;

/**
 * 校验工具类
 */
public class Validate {

	/**
	 * 判断对象不为空：null为空；集合、Map、JSONArray没有元素时为空
	 * 
	 * @param object
	 * @return
	 */
	public static boolean isNotNull(Object object) {
		if (object == null) {
			return false;
		}
		if (object instanceof Collection) {
			return !((Collection<?>) object).isEmpty();
		}
		if (object instanceof Map) {
			return !((Map<?, ?>) object).isEmpty();
		}
		// JSONArray gets its own check, through length(), separate from the Collection and Map
		// branches.
		if (object instanceof JSONArray) {
			return ((JSONArray) object).length() > 0;
		}
		return true;
	}
}
