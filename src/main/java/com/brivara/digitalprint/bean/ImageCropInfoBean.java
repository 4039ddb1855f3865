/*
 * Holds a crop of an image as four fractions plus a rotation, and converts it to and from JSON
 * text with the keys Left, Top, Width, Height and RotateAngle. The string constructor reads back
 * what toImageCropString writes. readFloat parses each fraction from its text, so a value stored
 * as a JSON number and one stored as a string both read back, and each key falls back on its own.
 * A bean built with no arguments or from null text covers the whole, unrotated image.
 */
package com.brivara.digitalprint.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片裁切信息
 * The image is first rotated by rotateAngle (degrees, clockwise) about its centre; left, top,
 * width and height are then fractions (0..1) of the rotated image. A new bean is the whole image.
 */
public class ImageCropInfoBean {
	/**
	 * The defaults 0, 0, 1, 1 and 0 mean the whole image, unrotated; any key that cannot be read
	 * falls back to these same values.
	 */
	private float left = 0f;
	private float top = 0f;
	private float width = 1f;
	private float height = 1f;
	private int rotateAngle = 0;

	public ImageCropInfoBean() {
	}

	/**
	 * Reads back the text made by {@link #toImageCropString()}; unreadable text gives the whole
	 * image.
	 */
	public ImageCropInfoBean(String cropString) {
		// Null text leaves every field at its whole-image default.
		if (cropString == null) {
			return;
		}
		try {
			// Malformed text makes this constructor throw before any field is assigned, so the
			// bean stays the whole image.
			JSONObject object = new JSONObject(cropString);
			left = readFloat(object, "Left", 0f);
			top = readFloat(object, "Top", 0f);
			width = readFloat(object, "Width", 1f);
			height = readFloat(object, "Height", 1f);
			// optInt gives 0 both for a missing key and for a value that cannot be converted to a
			// number.
			rotateAngle = object.optInt("RotateAngle", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * e.g. {"Left":0.1,"Top":0,"Width":0.5,"Height":1,"RotateAngle":90}
	 */
	public String toImageCropString() {
		JSONObject object = new JSONObject();
		try {
			// Float.toString keeps the shortest text that reads back as the same float
			object.put("Left", Double.parseDouble(Float.toString(left)));
			object.put("Top", Double.parseDouble(Float.toString(top)));
			object.put("Width", Double.parseDouble(Float.toString(width)));
			object.put("Height", Double.parseDouble(Float.toString(height)));
			object.put("RotateAngle", rotateAngle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A NaN or infinite fraction makes put throw, so that key and every key after it are left
		// out of the text.
		return object.toString();
	}

	/**
	 * optString gives the value's text, whether it was a JSON number or a string, or the
	 * fallback's text when the key is missing. Text that parseFloat rejects also yields the
	 * fallback; for example, "Width":"abc" reads as 1.
	 */
	private static float readFloat(JSONObject object, String name, float fallback) {
		try {
			return Float.parseFloat(object.optString(name, Float.toString(fallback)));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	public float getLeft() {
		return left;
	}

	public void setLeft(float left) {
		this.left = left;
	}

	public float getTop() {
		return top;
	}

	public void setTop(float top) {
		this.top = top;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public int getRotateAngle() {
		return rotateAngle;
	}

	public void setRotateAngle(int rotateAngle) {
		this.rotateAngle = rotateAngle;
	}
}
