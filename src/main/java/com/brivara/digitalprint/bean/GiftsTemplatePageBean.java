/*
 * Reads one gift template page from the JSON object it was given. Missing parts come back as empty
 * objects or arrays, and the background URL is made absolute through toImageUrl. When a part
 * exists, the returned JSON is the page's own object, so edits show in the template. When a part
 * is missing, a new empty object is made on every call and not stored, so writes to it are lost.
 */
package com.brivara.digitalprint.bean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼品模板的一页：{"backgroundimg":{x,y,w,h},"backgroundimgurl":"...","userimgs":[{x,y,w,h,photoid}]}
 */
public class GiftsTemplatePageBean {
	private JSONObject pageObject;

	public GiftsTemplatePageBean(JSONObject object) {
		pageObject = object == null ? new JSONObject() : object;
	}

	/** 背景图位置 x, y, w, h */
	public JSONObject getBackgroundImg() {
		JSONObject object = pageObject.optJSONObject("backgroundimg");
		return object == null ? new JSONObject() : object;
	}

	public String getBackgroundImgUrl() {
		return GiftsTemplateInfoDetailBean.toImageUrl(pageObject.optString("backgroundimgurl", ""));
	}

	/** 用户照片区域，每项 x, y, w, h（及上传后的 photoid） */
	public JSONArray getUserImgs() {
		JSONArray array = pageObject.optJSONArray("userimgs");
		return array == null ? new JSONArray() : array;
	}
}
