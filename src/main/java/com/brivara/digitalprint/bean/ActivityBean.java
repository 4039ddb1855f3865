/*
 * A promotion activity read from JSON: BaseCouponBean reads the shared rule fields, and this class
 * adds the Acontent text, which getContent also returns. toActivityObject writes the same keys
 * back, so the output can be passed to this constructor again.
 */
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
		super(object);
		acontent = JsonValues.text(object, "Acontent");
	}

	/** 活动内容 */
	public String getAcontent() {
		return acontent;
	}

	@Override
	public String getContent() {
		return acontent;
	}

	/**
	 * If toRuleObject throws, the empty object made above is returned. If the Acontent put throws,
	 * the rule fields come back without Acontent.
	 */
	public JSONObject toActivityObject() {
		JSONObject object = new JSONObject();
		try {
			object = toRuleObject();
			object.put("Acontent", acontent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
