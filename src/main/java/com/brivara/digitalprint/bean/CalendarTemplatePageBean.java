/*
 * One calendar template page: a background image path, a text area and the user photo areas, read
 * from JSON at construction. The getters return the held objects. The background path comes back
 * exactly as read, with no server prefix added; the gift page, by contrast, runs its path through
 * toImageUrl.
 */
package com.brivara.digitalprint.bean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日历模板的一页：底图、文字区与用户照片区
 */
public class CalendarTemplatePageBean {

	private String backgroundImgUrl;
	private JSONObject pText;
	private JSONArray userImgs;

	public CalendarTemplatePageBean(JSONObject object) {
		backgroundImgUrl = JsonValues.text(object, "backgroundimgurl");
		pText = JsonValues.object(object, "ptext");
		userImgs = JsonValues.array(object, "userimgs");
	}

	/** 底图地址（相对服务器目录的路径） */
	public String getBackgroundImgUrl() {
		return backgroundImgUrl;
	}

	/** 文字区 {x, y, w, h, textvalue} */
	public JSONObject getPText() {
		return pText;
	}

	/** 用户照片区 [{x, y, w, h, photoid}] */
	public JSONArray getUserImgs() {
		return userImgs;
	}
}
