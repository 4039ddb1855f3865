/*
 * Reads one template page: the background rectangle, the background URL, the text area and the
 * user photo slots, each accepted as nested JSON or as JSON text. Missing parts become empty
 * objects or arrays, so no getter returns null. When absent, the background width and height read
 * as 0 and the text value reads as "".
 */
package com.brivara.digitalprint.bean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * LOMO 卡模板的一页：底图、文字区与用户照片区
 */
public class LomoTemplatePageBean {

	private JSONObject backgroundImg;
	private String backgroundImgUrl;
	private JSONObject pText;
	private JSONArray userImgs;

	public LomoTemplatePageBean(JSONObject object) {
		backgroundImg = JsonValues.object(object, "backgroundimg");
		backgroundImgUrl = JsonValues.text(object, "backgroundimgurl");
		pText = JsonValues.object(object, "ptext");
		userImgs = JsonValues.array(object, "userimgs");
	}

	/** 底图区 {x, y, w, h} */
	public JSONObject getBackgroundImg() {
		return backgroundImg;
	}

	public float getBackgroundWidth() {
		// A missing or non-numeric "w" gives 0, and the same holds for "h" below.
		return (float) backgroundImg.optDouble("w", 0);
	}

	public float getBackgroundHeight() {
		return (float) backgroundImg.optDouble("h", 0);
	}

	public String getBackgroundImgUrl() {
		return backgroundImgUrl;
	}

	/** 文字区 {x, y, w, h, textvalue} */
	public JSONObject getPText() {
		return pText;
	}

	/** 文字内容 */
	public String getPTextValue() {
		return pText.optString("textvalue", "");
	}

	/** 用户照片区 [{x, y, w, h, photoid}] */
	public JSONArray getUserImgs() {
		return userImgs;
	}
}
