/*
 * Wraps a gift template's JSON object and makes sure it has a glocal object and a pages array, so
 * the getters return them even for null or empty input. The bean keeps the object it was given,
 * not a copy. Changes made through getGLocal or getPages, or directly to the caller's object,
 * therefore show up in toJSONObject. toImageUrl turns relative picture paths into server URLs and
 * is shared with GiftsEditItemInfoBean and GiftsTemplatePageBean.
 */
package com.brivara.digitalprint.bean;

import com.brivara.digitalprint.model.Global;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼品模板详情，例如
 * {"glocal":{"x":0,"y":0,"w":1000,"h":600,"url":"http://.../frame.png"},
 *  "pages":[{"backgroundimg":{"x":0,"y":0,"w":1000,"h":600},"backgroundimgurl":"http://.../bg.jpg",
 *            "userimgs":[{"x":100,"y":80,"w":300,"h":400,"photoid":""}]}]}
 * glocal is the gift's whole area (G区) in template pixels, with the picture laid over every page;
 * each page has a background box and picture and its user photo boxes. The editor writes the
 * uploaded photo IDs into the pages returned by getPages, so toJSONObject carries them.
 */
public class GiftsTemplateInfoDetailBean {
	private JSONObject templateObject;

	public GiftsTemplateInfoDetailBean(JSONObject object) {
		// A null input becomes a new empty object, so the put calls below always have an object to
		// fill.
		templateObject = object == null ? new JSONObject() : object;
		try {
			if (templateObject.optJSONObject("glocal") == null) {
				templateObject.put("glocal", new JSONObject());
			}
			if (templateObject.optJSONArray("pages") == null) {
				templateObject.put("pages", new JSONArray());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** G区：x, y, w, h and url of the picture laid over the pages. */
	public JSONObject getGLocal() {
		return templateObject.optJSONObject("glocal");
	}

	/** The template's own page array (changes to it show in toJSONObject). */
	public JSONArray getPages() {
		return templateObject.optJSONArray("pages");
	}

	public JSONObject toJSONObject() {
		return templateObject;
	}

	/**
	 * A full URL is kept; a path without a scheme is taken relative to the server's address
	 * (Global.SERVER_URL without its last segment).
	 */
	static String toImageUrl(String value) {
		// Null becomes "", an empty string stays "", and anything containing "://" is returned
		// unchanged.
		if (value == null || value.length() == 0 || value.contains("://")) {
			return value == null ? "" : value;
		}
		String base = Global.SERVER_URL;
		int slash = base.lastIndexOf('/');
		if (slash > base.indexOf("://") + 2) {
			base = base.substring(0, slash);
		}
		// A leading slash is used as given and a missing one is added, so there is exactly one
		// slash between base and path.
		return value.startsWith("/") ? base + value : base + "/" + value;
	}
}
