/*
 * Holds the selected product's ID and the minimum photo width and height, read from JSON. A
 * missing or non-numeric minimum becomes 0. The object must be non-null, because optInt reads it
 * directly.
 */
package com.brivara.digitalprint.bean;

import org.json.JSONObject;

/**
 * 正在制作的产品（Global.selectedPrintProduct）：产品 ID 与照片的最小像素要求
 */
public class PrintProductBean {

	private String productID;
	private int minX;
	private int minY;

	public PrintProductBean(JSONObject object) {
		productID = JsonValues.text(object, "ProductID");
		minX = object.optInt("MinX", 0);
		minY = object.optInt("MinY", 0);
	}

	public String getProductID() {
		return productID;
	}

	/** 照片最小宽度（像素） */
	public int getMinX() {
		return minX;
	}

	/** 照片最小高度（像素） */
	public int getMinY() {
		return minY;
	}
}
