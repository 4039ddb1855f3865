/*
 * Wraps a calendar template's JSON. The constructor looks up the A, B, G and R area objects and
 * the pages array once, and the getters return those same objects, so changes made through them
 * change this bean's data. getALocalWidth and getALocalHeight read w and h from the A area.
 */
package com.brivara.digitalprint.bean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日历模板：A 区（整体）、B 区（色条）、G 区（页面）、R 区（挂环）与各页
 */
public class CalendarTemplateInfoDetailBean {

	private JSONObject aLocal;
	private JSONObject bLocal;
	private JSONObject gLocal;
	private JSONObject rLocal;
	private JSONArray pages;

	public CalendarTemplateInfoDetailBean(JSONObject object) {
		aLocal = JsonValues.object(object, "alocal");
		bLocal = JsonValues.object(object, "blocal");
		gLocal = JsonValues.object(object, "glocal");
		rLocal = JsonValues.object(object, "rlocal");
		pages = JsonValues.array(object, "pages");
	}

	/** A 区 {x, y, w, h} */
	public JSONObject getALocal() {
		return aLocal;
	}

	/** A 区宽度 */
	public float getALocalWidth() {
		// optDouble gives 0 when w is missing or not a number, so any code that sizes from this
		// value has to handle 0; the same holds for h below.
		return (float) aLocal.optDouble("w", 0);
	}

	/** A 区高度 */
	public float getALocalHeight() {
		return (float) aLocal.optDouble("h", 0);
	}

	public JSONObject getBLocal() {
		return bLocal;
	}

	public JSONObject getGLocal() {
		return gLocal;
	}

	public JSONObject getRLocal() {
		return rLocal;
	}

	/** 各页，每页见 CalendarTemplatePageBean */
	public JSONArray getPages() {
		return pages;
	}
}
