/*
 * Wraps a template's "pages" array, whether it arrives as nested JSON or as JSON text, and is
 * empty when the key is absent.
 */
package com.brivara.digitalprint.bean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * LOMO 卡模板
 */
public class LomoTemplateInfoDetailBean {

	private JSONArray pages;

	public LomoTemplateInfoDetailBean(JSONObject object) {
		pages = JsonValues.array(object, "pages");
	}

	/** 各页，每页见 LomoTemplatePageBean */
	public JSONArray getPages() {
		return pages;
	}
}
