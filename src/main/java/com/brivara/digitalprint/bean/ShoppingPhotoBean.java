/*
 * Reads one cart photo from a server JSON object once, in the constructor, and exposes it
 * read-only: its URL, a rotation and a crop rectangle held as fractions of the image.
 */
package com.brivara.digitalprint.bean;

import org.json.JSONObject;

/**
 * 购物车商品中的一张照片（URL 与裁切信息）
 */
public class ShoppingPhotoBean {

	private String photoUrl;
	private int rotate;
	private float cX;
	private float cY;
	private float cW;
	private float cH;
	private boolean cut;

	public ShoppingPhotoBean(JSONObject object) {
		photoUrl = JsonValues.text(object, "PhotoURL");
		rotate = object.optInt("Rotate", 0);
		cX = (float) object.optDouble("cX", 0);
		cY = (float) object.optDouble("cY", 0);
		// Missing cW and cH default to 1, so with cX and cY at 0 a photo that has no crop fields
		// spans the whole image.
		cW = (float) object.optDouble("cW", 1);
		cH = (float) object.optDouble("cH", 1);
		String isCut = JsonValues.text(object, "IsCut");
		// IsCut counts as set for "1" or any casing of "true"; any other value, including a
		// missing one, leaves cut false.
		cut = "1".equals(isCut) || "true".equalsIgnoreCase(isCut);
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	/** 旋转角度 */
	public int getRotate() {
		return rotate;
	}

	/** 裁切左边界（宽度的比例） */
	public float getcX() {
		return cX;
	}

	/** 裁切上边界（高度的比例） */
	public float getcY() {
		return cY;
	}

	/** 裁切宽度（比例） */
	public float getcW() {
		return cW;
	}

	/** 裁切高度（比例） */
	public float getcH() {
		return cH;
	}

	/** 是否裁切过 */
	public boolean isCut() {
		return cut;
	}
}
