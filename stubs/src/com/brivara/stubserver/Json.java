/*
 * Parses by recursive descent over one shared cursor, pos: each read method starts on its first
 * character and leaves pos just past what it consumed, and parse() then requires the whole text
 * used up.
 */
package com.brivara.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the print shop server (see StubServer).
 * Minimal JSON for the stub server (it runs on a plain JVM, without org.json): objects are
 * LinkedHashMap<String,Object>, arrays ArrayList<Object>, numbers Long or Double, plus String,
 * Boolean and null. write() escapes every non-ASCII character as \\uXXXX, so a reply body reads
 * the same in any charset.
 */
public final class Json {

	private final String text;
	private int pos;

	private Json(String text) {
		this.text = text;
	}

	public static Object parse(String text) {
		Json parser = new Json(text);
		parser.skipSpace();
		Object value = parser.readValue();
		parser.skipSpace();
		if (parser.pos != text.length()) {
			throw parser.error("trailing characters");
		}
		return value;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> parseObject(String text) {
		Object value = parse(text);
		if (!(value instanceof Map)) {
			throw new IllegalArgumentException("not a JSON object");
		}
		return (Map<String, Object>) value;
	}

	@SuppressWarnings("unchecked")
	public static List<Object> parseArray(String text) {
		Object value = parse(text);
		if (!(value instanceof List)) {
			throw new IllegalArgumentException("not a JSON array");
		}
		return (List<Object>) value;
	}

	private IllegalArgumentException error(String message) {
		return new IllegalArgumentException("JSON " + message + " at " + pos);
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private Object readValue() {
		if (pos >= text.length()) {
			throw error("unexpected end");
		}
		char c = text.charAt(pos);
		if (c == '{') {
			return readObject();
		} else if (c == '[') {
			return readArray();
		} else if (c == '"') {
			return readString();
		} else if (text.startsWith("true", pos)) {
			pos += 4;
			return Boolean.TRUE;
		} else if (text.startsWith("false", pos)) {
			pos += 5;
			return Boolean.FALSE;
		} else if (text.startsWith("null", pos)) {
			pos += 4;
			return null;
		} else if (c == '-' || (c >= '0' && c <= '9')) {
			return readNumber();
		}
		throw error("unexpected '" + c + "'");
	}

	private Map<String, Object> readObject() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		pos++;
		skipSpace();
		if (pos < text.length() && text.charAt(pos) == '}') {
			pos++;
			return map;
		}
		while (true) {
			skipSpace();
			if (pos >= text.length() || text.charAt(pos) != '"') {
				throw error("expected a key");
			}
			String key = readString();
			skipSpace();
			expect(':');
			skipSpace();
			// A repeated key overwrites the earlier value and keeps its first position in the map.
			map.put(key, readValue());
			skipSpace();
			if (pos < text.length() && text.charAt(pos) == ',') {
				pos++;
				continue;
			}
			expect('}');
			return map;
		}
	}

	private List<Object> readArray() {
		List<Object> list = new ArrayList<Object>();
		pos++;
		skipSpace();
		if (pos < text.length() && text.charAt(pos) == ']') {
			pos++;
			return list;
		}
		while (true) {
			skipSpace();
			list.add(readValue());
			skipSpace();
			if (pos < text.length() && text.charAt(pos) == ',') {
				pos++;
				continue;
			}
			expect(']');
			return list;
		}
	}

	private void expect(char c) {
		if (pos >= text.length() || text.charAt(pos) != c) {
			throw error("expected '" + c + "'");
		}
		pos++;
	}

	private String readString() {
		pos++;
		StringBuilder builder = new StringBuilder();
		while (true) {
			if (pos >= text.length()) {
				throw error("unterminated string");
			}
			char c = text.charAt(pos++);
			if (c == '"') {
				return builder.toString();
			}
			// Unlike standard JSON, raw control characters such as a literal newline are kept in a
			// string instead of refused.
			if (c != '\\') {
				builder.append(c);
				continue;
			}
			if (pos >= text.length()) {
				throw error("bad escape");
			}
			char e = text.charAt(pos++);
			switch (e) {
			case '"': builder.append('"'); break;
			case '\\': builder.append('\\'); break;
			case '/': builder.append('/'); break;
			case 'b': builder.append('\b'); break;
			case 'f': builder.append('\f'); break;
			case 'n': builder.append('\n'); break;
			case 'r': builder.append('\r'); break;
			case 't': builder.append('\t'); break;
			case 'u':
				if (pos + 4 > text.length()) {
					throw error("bad \\u escape");
				}
				builder.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
				pos += 4;
				break;
			default:
				throw error("bad escape");
			}
		}
	}

	private Object readNumber() {
		int start = pos;
		// Looser than standard JSON: any run of these characters is taken, so a leading zero as in
		// 007 gives the Long 7, and only what Long.valueOf or Double.valueOf refuse fails.
		while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
			pos++;
		}
		String number = text.substring(start, pos);
		try {
			if (number.indexOf('.') < 0 && number.indexOf('e') < 0 && number.indexOf('E') < 0) {
				return Long.valueOf(number);
			}
			return Double.valueOf(number);
		} catch (NumberFormatException e) {
			throw error("bad number " + number);
		}
	}

	/** Serialises a value built from maps, lists, strings, numbers, booleans and null. */
	public static String write(Object value) {
		StringBuilder builder = new StringBuilder();
		write(builder, value, true);
		return builder.toString();
	}

	/** Same, keeping non-ASCII characters as they are (for JSON text nested in a reply). */
	public static String writeText(Object value) {
		StringBuilder builder = new StringBuilder();
		write(builder, value, false);
		return builder.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder out, Object value, boolean ascii) {
		if (value == null) {
			out.append("null");
		} else if (value instanceof String) {
			quote(out, (String) value, ascii);
		} else if (value instanceof Map) {
			out.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
				if (!first) {
					out.append(',');
				}
				first = false;
				quote(out, entry.getKey(), ascii);
				out.append(':');
				write(out, entry.getValue(), ascii);
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			boolean first = true;
			for (Object item : (List<Object>) value) {
				if (!first) {
					out.append(',');
				}
				first = false;
				write(out, item, ascii);
			}
			out.append(']');
		} else if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			// A whole-number double such as 2.0 is written as 2, so it parses back as a Long.
			if (d == Math.rint(d) && Math.abs(d) < 1e15) {
				out.append((long) d);
			} else {
				out.append(d);
			}
		} else if (value instanceof Number || value instanceof Boolean) {
			out.append(value.toString());
		} else {
			quote(out, value.toString(), ascii);
		}
	}

	private static void quote(StringBuilder out, String s, boolean ascii) {
		out.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': out.append("\\\""); break;
			case '\\': out.append("\\\\"); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			case '\t': out.append("\\t"); break;
			case '\b': out.append("\\b"); break;
			case '\f': out.append("\\f"); break;
			default:
				if (c < 0x20 || (ascii && c > 0x7e)) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
		}
		out.append('"');
	}

	/** Deep copy of a parsed value (maps and lists copied, leaves shared). */
	@SuppressWarnings("unchecked")
	public static Object copy(Object value) {
		if (value instanceof Map) {
			Map<String, Object> copy = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
				copy.put(entry.getKey(), copy(entry.getValue()));
			}
			return copy;
		} else if (value instanceof List) {
			List<Object> copy = new ArrayList<Object>();
			for (Object item : (List<Object>) value) {
				copy.add(copy(item));
			}
			return copy;
		}
		return value;
	}
}
