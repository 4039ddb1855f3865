/*
 * Computes, for a gift preview, the G area, its full image URL and the template-to-screen scale,
 * all in the constructor. The getters then return the stored results.
 */
package com.brivara.digitalprint.bean;

import org.json.JSONObject;

/**
 * 礼品预览的公共信息：G区位置、G区图片和模板到屏幕的缩放比例。
 * The scale fits the G area's right edge (x + w, template pixels) into the page width.
 */
public class GiftsEditItemInfoBean {
	private JSONObject gLocal;
	private String path;
	private float scale = 1f;
	// "edit": 编辑预览
	private String mode;

	public GiftsEditItemInfoBean(JSONObject gLocal, int pageWidth, String mode) {
		// A null G area becomes empty JSON, so the path is "" and the scale stays 1.
		this.gLocal = gLocal == null ? new JSONObject() : gLocal;
		this.mode = mode;
		this.path = GiftsTemplateInfoDetailBean.toImageUrl(this.gLocal.optString("url", ""));
		// For example, x 0, w 1000 and a page width of 500 give a scale of 0.5. A template width
		// or page width of zero or less leaves the scale at 1.
		int templateWidth = this.gLocal.optInt("x", 0) + this.gLocal.optInt("w", 0);
		if (templateWidth > 0 && pageWidth > 0) {
			scale = pageWidth / (float) templateWidth;
		}
	}

	public JSONObject getGLocal() {
		return gLocal;
	}

	public String getPath() {
		return path;
	}

	public float getScale() {
		return scale;
	}
}
