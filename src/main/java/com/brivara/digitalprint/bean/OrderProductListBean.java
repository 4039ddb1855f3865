/*
 * One product line of an order: its name, quantity and picture, read as text ("" when missing) and
 * written back by toJSONObject under the same keys. OrderListBean uses it to rebuild its
 * ProductList. It is Serializable so it can be serialized inside an OrderListBean.
 */
package com.brivara.digitalprint.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单中的一种商品
 */
public class OrderProductListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String productname;
	private String num;
	private String productpicture;

	public OrderProductListBean(JSONObject object) {
		productname = JsonValues.text(object, "Productname");
		num = JsonValues.text(object, "Num");
		productpicture = JsonValues.text(object, "Productpicture");
	}

	public String getProductname() {
		return productname;
	}

	/** 数量 */
	public String getNum() {
		return num;
	}

	public String getProductpicture() {
		return productpicture;
	}

	public JSONObject toJSONObject() {
		JSONObject object = new JSONObject();
		try {
			// The values are written as the text they were read as, so a quantity received as a
			// number comes back as a string.
			object.put("Productname", productname);
			object.put("Num", num);
			object.put("Productpicture", productpicture);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
