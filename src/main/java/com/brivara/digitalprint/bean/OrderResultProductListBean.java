/*
 * One product of a new order: its size name and count, both kept as text and "" when the key is
 * missing.
 */
package com.brivara.digitalprint.bean;

import org.json.JSONObject;

/**
 * 新建订单中的一种商品
 */
public class OrderResultProductListBean {

	private String sizename;
	private String pnumber;

	public OrderResultProductListBean(JSONObject object) {
		sizename = JsonValues.text(object, "Sizename");
		pnumber = JsonValues.text(object, "Pnumber");
	}

	/** 商品（尺寸）名称 */
	public String getSizename() {
		return sizename;
	}

	/** 数量 */
	public String getPnumber() {
		return pnumber;
	}
}
