/*
 * Static helpers that the beans use to read a JSONObject leniently. Every reader accepts a null
 * object, never throws, and returns an empty array, an empty object, "" or "0" instead of failing.
 * array and object also accept a string holding JSON text, so a field that arrives encoded as a
 * string reads the same as a nested one. copy makes a deep copy by printing the array and parsing
 * it again.
 */
package com.brivara.digitalprint.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads values that may arrive as nested JSON or as JSON text inside a string.
 */
final class JsonValues {

	private JsonValues() {
	}

	/** The array under key: a JSON array, or JSON text of one; empty when missing or malformed. */
	static JSONArray array(JSONObject object, String key) {
		Object value = object == null ? null : object.opt(key);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		// A blank or all-whitespace string is not parsed and gives an empty array; any other
		// string is trimmed before parsing.
		if (value instanceof String && ((String) value).trim().length() > 0) {
			try {
				return new JSONArray(((String) value).trim());
			} catch (JSONException e) {
				return new JSONArray();
			}
		}
		return new JSONArray();
	}

	/** The object under key: a JSON object, or JSON text of one; empty when missing or malformed. */
	static JSONObject object(JSONObject object, String key) {
		Object value = object == null ? null : object.opt(key);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		if (value instanceof String && ((String) value).trim().length() > 0) {
			try {
				return new JSONObject(((String) value).trim());
			} catch (JSONException e) {
				return new JSONObject();
			}
		}
		return new JSONObject();
	}

	/** The value under key as text ("" when missing or null); nested JSON becomes its JSON text. */
	static String text(JSONObject object, String key) {
		Object value = object == null ? null : object.opt(key);
		// JSONObject.NULL must be checked separately from null, because its toString is "null" and
		// would otherwise come back as that text.
		if (value == null || value == JSONObject.NULL) {
			return "";
		}
		return value.toString();
	}

	/** The value under key as text, "0" when missing or empty (numbers the callers parse). */
	static String number(JSONObject object, String key) {
		String text = text(object, key).trim();
		// For example, "  " gives "0", and " 12.5 " gives "12.5" after trimming.
		return text.length() == 0 ? "0" : text;
	}

	/** A copy of an array (so later edits of one do not change the other). */
	static JSONArray copy(JSONArray array) {
		try {
			// Printing and reparsing means the copy shares no nested arrays or objects with the
			// source. The array must be non-null, because only JSONException is caught here.
			return new JSONArray(array.toString());
		} catch (JSONException e) {
			return new JSONArray();
		}
	}
}
