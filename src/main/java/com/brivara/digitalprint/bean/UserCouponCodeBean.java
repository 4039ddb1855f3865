/*
 * Extends BaseCouponBean with one coupon card the user holds. The base constructor reads the
 * shared rule fields from the same JSON object, and this class adds the card's id, number, content
 * and status. toJSONObject starts from the base's rule object, so its output carries both sets of
 * fields.
 */
package com.brivara.digitalprint.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户的优惠卡 / 红包
 */
public class UserCouponCodeBean extends BaseCouponBean {

	private static final long serialVersionUID = 1L;

	private String couponcodeid = "";
	private String cardNo = "";
	private String ccontent = "";
	private String status = "";
	/** 当前能否使用（本地，由列表界面设置） */
	private boolean usable = false;

	public UserCouponCodeBean(JSONObject object) {
		super(object);
		couponcodeid = JsonValues.text(object, "Couponcodeid");
		cardNo = JsonValues.text(object, "CardNo");
		ccontent = JsonValues.text(object, "Ccontent");
		status = JsonValues.text(object, "Status");
	}

	public String getCouponcodeid() {
		return couponcodeid;
	}

	/** 卡号（券码） */
	public String getCardNo() {
		return cardNo;
	}

	/** 优惠内容 */
	public String getCcontent() {
		return ccontent;
	}

	/**
	 * Returns Ccontent as the content the base class exposes, so code that works through
	 * BaseCouponBean sees this card's text.
	 */
	@Override
	public String getContent() {
		return ccontent;
	}

	/** "1" 为可用（未使用、未过期） */
	public String getStatus() {
		return status;
	}

	public boolean isUsable() {
		return usable;
	}

	/**
	 * The flag is never read from or written to JSON, so it returns to false whenever the bean is
	 * rebuilt from a reply.
	 */
	public void setUsable(boolean usable) {
		this.usable = usable;
	}

	public JSONObject toJSONObject() {
		JSONObject object = new JSONObject();
		try {
			// Replaces the empty object with the base's rule fields; the four puts below then add
			// to it, and any key of the same name would overwrite the base's value.
			object = toRuleObject();
			object.put("Couponcodeid", couponcodeid);
			object.put("CardNo", cardNo);
			object.put("Ccontent", ccontent);
			object.put("Status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
