/*
 * Represents a JSON object as an insertion-ordered map of string keys to already-converted values.
 * Values enter either through wrap (used by put and the Map and bean constructors), which turns
 * Java objects into JSON-compatible types, or through the nested Parser, which writes straight
 * into map and JSONArray.list. Getters convert stored values on demand and throw JSONException for
 * missing or mistyped keys, while opt variants fall back to defaults. Serialization goes through
 * write and writeValue into a single StringBuilder, with strings escaped by quote.
 */
package com.crm.json;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON对象：无序的键值集合。<br>
 * 可由JSON文本（严格的JSON语法）、Map或JavaBean（按其get/is方法）构建，
 * toString输出紧凑的JSON文本。值可以是Boolean、Number、String、JSONObject、JSONArray、
 * 实现JSONString的对象或JSONObject.NULL。
 */
public class JSONObject {

	/**
	 * JSON中的null
	 */
	private static final class Null {

		@Override
		public boolean equals(Object object) {
			// Equal to both Java null and itself, so NULL.equals(opt(key)) is true for missing
			// keys and explicit JSON nulls alike; optString relies on this.
			return object == null || object == this;
		}

		@Override
		public int hashCode() {
			return 0;
		}

		@Override
		public String toString() {
			return "null";
		}
	}

	/**
	 * JSON文本中的null解析为该对象
	 */
	public static final Object NULL = new Null();

	/**
	 * LinkedHashMap keeps insertion order, so toString emits keys as they were put or parsed; a
	 * stored value is never Java null, since put removes on null and wrap maps null to NULL.
	 */
	private final Map<String, Object> map = new LinkedHashMap<String, Object>();

	public JSONObject() {
	}

	/**
	 * 由JSON文本构建
	 * 
	 * @param source
	 *            以'{'开始、以'}'结束的JSON文本
	 * @throws JSONException
	 *             文本不是一个JSON对象
	 */
	public JSONObject(String source) throws JSONException {
		// Parsing fills this object directly; end then rejects trailing non-whitespace, so "{}x"
		// fails while "{} \n" is accepted.
		Parser parser = new Parser(source);
		parser.readObject(this);
		parser.end();
	}

	/**
	 * 由Map构建，值为null的键不加入
	 */
	public JSONObject(Map<?, ?> m) {
		if (m != null) {
			for (Map.Entry<?, ?> e : m.entrySet()) {
				if (e.getValue() != null) {
					// Keys are stringified with String.valueOf, so a null key becomes "null" and
					// two keys with equal strings overwrite each other, the later one winning.
					this.map.put(String.valueOf(e.getKey()), wrap(e.getValue()));
				}
			}
		}
	}

	/**
	 * 由JavaBean构建：每个无参的公共方法getXxx()/isXxx()对应键xxx，返回null的不加入
	 */
	public JSONObject(Object bean) {
		Class<?> klass = bean.getClass();
		// Classes from the bootstrap loader (null class loader) contribute only their declared
		// methods; other classes contribute all public methods, inherited ones included.
		Method[] methods = klass.getClassLoader() != null ? klass.getMethods() : klass.getDeclaredMethods();
		for (Method method : methods) {
			if (!Modifier.isPublic(method.getModifiers()) || Modifier.isStatic(method.getModifiers())
					|| method.getParameterTypes().length > 0 || method.getReturnType() == Void.TYPE) {
				continue;
			}
			String name = method.getName();
			String key;
			if (name.startsWith("get") && !name.equals("getClass") && !name.equals("getDeclaringClass")) {
				key = name.substring(3);
			} else if (name.startsWith("is")) {
				key = name.substring(2);
			} else {
				continue;
			}
			// The character after the prefix must be uppercase, so a method such as island() gives
			// "sland" and is skipped.
			if (key.length() == 0 || !Character.isUpperCase(key.charAt(0))) {
				continue;
			}
			// Key naming: getX gives "x", getName gives "name", but getURL keeps "URL" because its
			// second letter is also uppercase.
			if (key.length() == 1) {
				key = key.toLowerCase();
			} else if (!Character.isUpperCase(key.charAt(1))) {
				key = key.substring(0, 1).toLowerCase() + key.substring(1);
			}
			try {
				Object result = method.invoke(bean);
				if (result != null) {
					this.map.put(key, wrap(result));
				}
			} catch (Exception ignore) {
				// 取值失败的属性不加入
			}
		}
	}

	/**
	 * 把Java对象转换为JSON值：集合、数组为JSONArray，Map为JSONObject，
	 * java.*的对象为其字符串，其它对象按JavaBean转换
	 */
	static Object wrap(Object object) {
		// Java null becomes the NULL sentinel, so a list like ["a", null] serializes as
		// ["a",null].
		if (object == null) {
			return NULL;
		}
		// JSON-compatible values are stored as the same instance, so later changes to a nested
		// JSONObject or JSONArray show up in this one.
		if (object instanceof JSONObject || object instanceof JSONArray || object == NULL
				|| object instanceof JSONString || object instanceof String || object instanceof Number
				|| object instanceof Boolean) {
			return object;
		}
		if (object instanceof Character) {
			return object.toString();
		}
		if (object instanceof Collection) {
			return new JSONArray((Collection<?>) object);
		}
		// Arrays, primitive ones included, are read element by element through reflection; each
		// element is wrapped again via put, so nested arrays become nested JSONArrays.
		if (object.getClass().isArray()) {
			JSONArray array = new JSONArray();
			int length = Array.getLength(object);
			for (int i = 0; i < length; i++) {
				array.put(Array.get(object, i));
			}
			return array;
		}
		if (object instanceof Map) {
			return new JSONObject((Map<?, ?>) object);
		}
		Package pkg = object.getClass().getPackage();
		String packageName = pkg != null ? pkg.getName() : "";
		// Objects from java. or javax. packages or the bootstrap loader, such as a Date, are
		// stored as their toString text instead of being walked as beans.
		if (packageName.startsWith("java.") || packageName.startsWith("javax.")
				|| object.getClass().getClassLoader() == null) {
			return object.toString();
		}
		return new JSONObject(object);
	}

	/**
	 * 取值，键不存在时抛出异常
	 */
	public Object get(String key) throws JSONException {
		Object object = this.map.get(key);
		// Because stored values are never Java null, null from the map means the key is absent; an
		// explicit JSON null comes back as NULL, not an error.
		if (object == null) {
			throw new JSONException("JSONObject[" + quote(key) + "] not found.");
		}
		return object;
	}

	/**
	 * 取值，键不存在时返回null
	 */
	public Object opt(String key) {
		return key == null ? null : this.map.get(key);
	}

	public String getString(String key) throws JSONException {
		// Any stored type is accepted: numbers, booleans and nested containers come back as their
		// toString text, and NULL as "null".
		return get(key).toString();
	}

	public boolean has(String key) {
		return this.map.containsKey(key);
	}

	/**
	 * 键不存在或值为null时返回defaultValue
	 */
	public String optString(String key, String defaultValue) {
		Object object = opt(key);
		// Every value other than NULL, numbers included, is returned as its toString text.
		return NULL.equals(object) ? defaultValue : object.toString();
	}

	/**
	 * 键不存在或值为null时返回""
	 */
	public String optString(String key) {
		return optString(key, "");
	}

	public int getInt(String key) throws JSONException {
		// Accepts numbers and numeric strings; a double like 3.7 truncates to 3 via intValue, and
		// a long outside int range is narrowed by intValue.
		return toNumber(key, get(key)).intValue();
	}

	public long getLong(String key) throws JSONException {
		return toNumber(key, get(key)).longValue();
	}

	/**
	 * 键不存在或不是数值时返回defaultValue
	 */
	public long optLong(String key, long defaultValue) {
		// Both a missing key and a non-numeric value raise JSONException, so both yield
		// defaultValue.
		try {
			return getLong(key);
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	public boolean getBoolean(String key) throws JSONException {
		Object object = get(key);
		// Besides Boolean values, the strings "true" and "false" are accepted in any case, e.g.
		// "TRUE" gives true; anything else, including the number 1, throws.
		if (Boolean.TRUE.equals(object) || "true".equalsIgnoreCase(object.toString())) {
			return true;
		}
		if (Boolean.FALSE.equals(object) || "false".equalsIgnoreCase(object.toString())) {
			return false;
		}
		throw new JSONException("JSONObject[" + quote(key) + "] is not a Boolean.");
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		Object object = get(key);
		if (object instanceof JSONObject) {
			return (JSONObject) object;
		}
		throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONObject.");
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		Object object = get(key);
		if (object instanceof JSONArray) {
			return (JSONArray) object;
		}
		throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONArray.");
	}

	/**
	 * 数值或数字字符串转换为Number
	 */
	static Number toNumber(Object where, Object object) throws JSONException {
		if (object instanceof Number) {
			return (Number) object;
		}
		if (object instanceof String) {
			String s = ((String) object).trim();
			try {
				// A string without '.', 'e' or 'E' parses as Long, so " 42 " gives 42 after
				// trimming, while "4.2" or "1e3" parse as Double.
				if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
					return Long.valueOf(s);
				}
				return Double.valueOf(s);
			} catch (NumberFormatException e) {
				// 下面抛出
			}
		}
		throw new JSONException("JSON[" + where + "] is not a number.");
	}

	/**
	 * 放入键值，value为null时删除该键
	 */
	public JSONObject put(String key, Object value) {
		// Putting null removes the key, so it never appears in output; to write an explicit null,
		// put JSONObject.NULL.
		if (value == null) {
			this.map.remove(key);
		} else {
			this.map.put(key, wrap(value));
		}
		return this;
	}

	public Iterator<String> keys() {
		return this.map.keySet().iterator();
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
	 * Compact output with no spaces, e.g. {"a":1,"b":[true]}; keys go through quote and values
	 * through writeValue, which recurses into nested containers on the same builder.
	 */
	void write(StringBuilder sb) {
		sb.append('{');
		boolean first = true;
		for (Map.Entry<String, Object> e : this.map.entrySet()) {
			if (!first) {
				sb.append(',');
			}
			first = false;
			sb.append(quote(e.getKey())).append(':');
			writeValue(sb, e.getValue());
		}
		sb.append('}');
	}

	static void writeValue(StringBuilder sb, Object value) {
		if (value == null || value == NULL) {
			sb.append("null");
		} else if (value instanceof JSONObject) {
			((JSONObject) value).write(sb);
		} else if (value instanceof JSONArray) {
			((JSONArray) value).write(sb);
		} else if (value instanceof JSONString) {
			// JSONString is tested before Number and Boolean, so a type implementing it supplies
			// its own text, inserted as is without quoting.
			sb.append(((JSONString) value).toJSONString());
		} else if (value instanceof Number) {
			sb.append(numberToString((Number) value));
		} else if (value instanceof Boolean) {
			sb.append(value.toString());
		} else {
			sb.append(quote(value.toString()));
		}
	}

	static String numberToString(Number number) {
		// Only Double and Float are normalized; Integer, Long and other Number types use their own
		// toString.
		if (number instanceof Double || number instanceof Float) {
			double d = number.doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				// NaN and infinities have no JSON number form, so they are written as quoted
				// strings such as "NaN".
				return quote(number.toString());
			}
			// Whole values below 1e15 in magnitude drop the fraction: 3.0 writes as 3 and -2.0 as
			// -2, while 2.5 stays 2.5 and 1e20 comes out of Double.toString as 1.0E20.
			if (d == Math.rint(d) && Math.abs(d) < 1e15) {
				return String.valueOf((long) d);
			}
		}
		return number.toString();
	}

	/**
	 * 加引号并转义，得到JSON字符串
	 */
	static String quote(String string) {
		StringBuilder sb = new StringBuilder(string.length() + 2);
		sb.append('"');
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\f':
				sb.append("\\f");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < ' ' || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
		return sb.toString();
	}

	/**
	 * 严格的JSON文本解析器（RFC 8259）
	 */
	static final class Parser {

		/**
		 * text is the whole input and pos the index of the next unread character; each read method
		 * advances pos past what it consumed, so reads must run in order on one instance.
		 */
		private final String text;
		private int pos;

		Parser(String text) throws JSONException {
			if (text == null) {
				throw new JSONException("Null JSON text.");
			}
			this.text = text;
			// 跳过UTF-8 BOM
			this.pos = text.startsWith("\uFEFF") ? 1 : 0;
		}

		private JSONException error(String message) {
			return new JSONException(message + " at " + pos + " [character " + (pos + 1) + "]");
		}

		private void skipWhitespace() {
			while (pos < text.length()) {
				char c = text.charAt(pos);
				// Only the four whitespace characters JSON allows are skipped; anything else, such
				// as a form feed, ends the skip and is then rejected as unexpected.
				if (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
					pos++;
				} else {
					break;
				}
			}
		}

		private char peek() throws JSONException {
			// Skipping whitespace here lets every structural check tolerate spacing; end of text
			// throws instead of returning a sentinel.
			skipWhitespace();
			if (pos >= text.length()) {
				throw error("Unexpected end of JSON text");
			}
			return text.charAt(pos);
		}

		private void expect(char c) throws JSONException {
			if (peek() != c) {
				throw error("Expected '" + c + "'");
			}
			pos++;
		}

		/**
		 * 文本的其余部分只能是空白
		 */
		void end() throws JSONException {
			skipWhitespace();
			if (pos < text.length()) {
				throw error("Unexpected text after JSON value");
			}
		}

		void readObject(JSONObject object) throws JSONException {
			expect('{');
			if (peek() == '}') {
				pos++;
				return;
			}
			while (true) {
				if (peek() != '"') {
					throw error("Expected a string key");
				}
				String key = readString();
				expect(':');
				// A repeated key overwrites the earlier value but keeps its first position, so
				// {"a":1,"b":2,"a":3} prints as {"a":3,"b":2}.
				object.map.put(key, readValue());
				char c = peek();
				// The separator is consumed before it is checked; pos steps back on failure so the
				// error points at the offending character.
				pos++;
				if (c == '}') {
					return;
				}
				if (c != ',') {
					pos--;
					throw error("Expected ',' or '}'");
				}
			}
		}

		void readArray(JSONArray array) throws JSONException {
			expect('[');
			// An empty array returns at once; after that a trailing comma as in [1,] fails because
			// readValue then sees ']'.
			if (peek() == ']') {
				pos++;
				return;
			}
			while (true) {
				array.list.add(readValue());
				char c = peek();
				pos++;
				if (c == ']') {
					return;
				}
				if (c != ',') {
					pos--;
					throw error("Expected ',' or ']'");
				}
			}
		}

		private Object readValue() throws JSONException {
			char c = peek();
			switch (c) {
			case '{':
				JSONObject object = new JSONObject();
				readObject(object);
				return object;
			case '[':
				JSONArray array = new JSONArray();
				readArray(array);
				return array;
			case '"':
				return readString();
			case 't':
				readWord("true");
				return Boolean.TRUE;
			case 'f':
				readWord("false");
				return Boolean.FALSE;
			case 'n':
				readWord("null");
				return NULL;
			default:
				// A leading '+' or '.', as in +1 or .5, is rejected because a number must start
				// with '-' or a digit.
				if (c == '-' || (c >= '0' && c <= '9')) {
					return readNumber();
				}
				throw error("Unexpected character '" + c + "'");
			}
		}

		private void readWord(String word) throws JSONException {
			// The word is matched literally, so "tru" fails; letters directly after it, as in
			// "trueX", are left for the caller to reject.
			if (!text.startsWith(word, pos)) {
				throw error("Expected " + word);
			}
			pos += word.length();
		}

		private String readString() throws JSONException {
			pos++; // '"'
			StringBuilder sb = new StringBuilder();
			while (true) {
				if (pos >= text.length()) {
					throw error("Unterminated string");
				}
				char c = text.charAt(pos++);
				if (c == '"') {
					return sb.toString();
				}
				// Raw characters below U+0020 must be escaped inside JSON strings, so a literal
				// tab or newline between quotes is an error.
				if (c < ' ') {
					throw error("Control character in string");
				}
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				if (pos >= text.length()) {
					throw error("Unterminated string");
				}
				c = text.charAt(pos++);
				switch (c) {
				case '"':
				case '\\':
				case '/':
					sb.append(c);
					break;
				case 'b':
					sb.append('\b');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'n':
					sb.append('\n');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'u':
					if (pos + 4 > text.length()) {
						throw error("Bad unicode escape");
					}
					try {
						// Each escape gives one char; a surrogate pair arrives as two escapes and
						// is rebuilt by appending both halves in turn.
						sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
					} catch (NumberFormatException e) {
						throw error("Bad unicode escape");
					}
					pos += 4;
					break;
				default:
					throw error("Illegal escape '\\" + c + "'");
				}
			}
		}

		private Object readNumber() throws JSONException {
			int start = pos;
			if (text.charAt(pos) == '-') {
				pos++;
			}
			int intStart = pos;
			while (pos < text.length() && text.charAt(pos) >= '0' && text.charAt(pos) <= '9') {
				pos++;
			}
			// The integer part needs at least one digit and no leading zero, so "-", "01" and
			// "-01" fail while "0" and "-0" pass.
			if (pos == intStart || (text.charAt(intStart) == '0' && pos - intStart > 1)) {
				throw error("Bad number");
			}
			boolean decimal = false;
			if (pos < text.length() && text.charAt(pos) == '.') {
				decimal = true;
				pos++;
				int fracStart = pos;
				while (pos < text.length() && text.charAt(pos) >= '0' && text.charAt(pos) <= '9') {
					pos++;
				}
				if (pos == fracStart) {
					throw error("Bad number");
				}
			}
			if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
				decimal = true;
				pos++;
				if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
					pos++;
				}
				int expStart = pos;
				while (pos < text.length() && text.charAt(pos) >= '0' && text.charAt(pos) <= '9') {
					pos++;
				}
				if (pos == expStart) {
					throw error("Bad number");
				}
			}
			String number = text.substring(start, pos);
			if (decimal) {
				return Double.valueOf(number);
			}
			long value;
			try {
				value = Long.parseLong(number);
			} catch (NumberFormatException e) {
				// Integers beyond long range fall back to Double; any fraction or exponent already
				// gave a Double above, e.g. 1.0 or 1e2.
				return Double.valueOf(number);
			}
			// Integers that fit in int come back as Integer, others as Long: 42 gives Integer,
			// 3000000000 gives Long.
			if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
				return Integer.valueOf((int) value);
			}
			return Long.valueOf(value);
		}
	}
}
