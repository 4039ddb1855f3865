package com.brivara.digitalprint.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠活动（h0001 满减、h0002 邮费减免、h0003 商品立减、h0004 印多少免一）
 */
public class ActivityBean extends BaseCouponBean {

	private static final long serialVersionUID = 1L;

	private String acontent = "";

	public ActivityBean(JSONObject object) {
		couponCode = JsonValues.text(object, "CouponCode");
		acontent = JsonValues.text(object, "Acontent");
		productid = JsonValues.text(object, "Productid");
		x = JsonValues.number(object, "X");
		y = JsonValues.number(object, "Y");
		z = JsonValues.number(object, "Z");
		m = JsonValues.text(object, "M");
		n = JsonValues.text(object, "N");
		q = JsonValues.text(object, "Q");
	}

	/** 活动内容 */
	public String getAcontent() {
		return acontent;
	}

	@Override
	public String getContent() {
		return acontent;
	}

	public JSONObject toActivityObject() {
		JSONObject object = new JSONObject();
		try {
			object.put("CouponCode", couponCode);
			object.put("Acontent", acontent);
			object.put("Productid", productid);
			object.put("X", x);
			object.put("Y", y);
			object.put("Z", z);
			object.put("M", m);
			object.put("N", n);
			object.put("Q", q);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
