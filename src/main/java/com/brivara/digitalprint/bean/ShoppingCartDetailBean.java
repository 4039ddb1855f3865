/*
 * One photo of a print detail. It keeps the whole received object as text alongside the URL and
 * the count. toJSONObject rebuilds the object from that text and writes PhotoURL and the possibly
 * edited PhotoNum over it, so keys this class does not read survive an edit.
 */
package com.brivara.digitalprint.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 照片冲印明细中的一张照片（URL 与张数）
 */
public class ShoppingCartDetailBean {

	/** The photo as received, so toJSONObject gives back every key it came with. */
	private final String source;
	private String photoUrl;
	private String photoNum;

	public ShoppingCartDetailBean(JSONObject object) {
		// The object must be non-null. It is stored as text, so later changes to the object passed
		// in do not show up here.
		source = object.toString();
		photoUrl = JsonValues.text(object, "PhotoURL");
		photoNum = JsonValues.text(object, "PhotoNum");
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	/** 张数 */
	public String getPhotoNum() {
		return photoNum;
	}

	public void setPhotoNum(String photoNum) {
		this.photoNum = photoNum;
	}

	/** The photo with all its keys and the current PhotoNum. */
	public JSONObject toJSONObject() {
		JSONObject object;
		try {
			// Reparsing gives a new object on each call, so callers cannot change the saved
			// source.
			object = new JSONObject(source);
		} catch (JSONException e) {
			object = new JSONObject();
		}
		try {
			object.put("PhotoURL", photoUrl);
			// PhotoNum is written as a string even if it arrived as a number; for example, 2 comes
			// back as "2".
			object.put("PhotoNum", photoNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
