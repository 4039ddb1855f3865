/*
 * Holds the rule fields shared by activities and user coupons. The constructor reads them from
 * JSON, and toRuleObject writes them back under the same keys. X, Y and Z are read through
 * JsonValues.number and M, N and Q through text, but all are stored as strings that callers
 * interpret according to CouponCode. save_money is never read from or written to JSON; it is
 * changed only through setSave_money after a local discount calculation. Subclasses supply
 * getContent, the display text.
 */
package com.brivara.digitalprint.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠（活动与用户优惠券共用的规则字段）
 * <p>
 * CouponCode is the rule: h0001 order >= X saves Y; h0002 postage waived when the order reaches X
 * (except provinces whose ID is among Y, Z, M, N, Q); h0003 cart-line reduction (see
 * coupon.CouponTool); h0004 a line of product Productid with count >= X saves Y, or its price
 * minus Z when the price is not above Y.
 */
public abstract class BaseCouponBean implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String couponCode = "";
	protected String productid = "";
	protected String x = "";
	protected String y = "";
	protected String z = "";
	protected String m = "";
	protected String n = "";
	protected String q = "";
	/** 本次计算出的优惠金额（本地） */
	protected double save_money = 0;

	/** Reads the rule fields that activities and user coupons share. */
	protected BaseCouponBean(JSONObject object) {
		// These key names are case-sensitive and must stay the same as those in toRuleObject for a
		// round trip to keep the rule.
		couponCode = JsonValues.text(object, "CouponCode");
		productid = JsonValues.text(object, "Productid");
		x = JsonValues.number(object, "X");
		y = JsonValues.number(object, "Y");
		z = JsonValues.number(object, "Z");
		m = JsonValues.text(object, "M");
		n = JsonValues.text(object, "N");
		q = JsonValues.text(object, "Q");
	}

	/** The rule fields under the keys the constructor reads. */
	protected JSONObject toRuleObject() throws JSONException {
		// X, Y and Z are written as the stored strings, even though they were read with
		// JsonValues.number; save_money is not included.
		JSONObject object = new JSONObject();
		object.put("CouponCode", couponCode);
		object.put("Productid", productid);
		object.put("X", x);
		object.put("Y", y);
		object.put("Z", z);
		object.put("M", m);
		object.put("N", n);
		object.put("Q", q);
		return object;
	}

	/** 规则代码 h0001 - h0004 */
	public String getCouponCode() {
		return couponCode;
	}

	/** 优惠内容（显示文字） */
	public abstract String getContent();

	public String getProductid() {
		return productid;
	}

	public String getX() {
		return x;
	}

	public String getY() {
		return y;
	}

	public String getZ() {
		return z;
	}

	public String getM() {
		return m;
	}

	public String getN() {
		return n;
	}

	public String getQ() {
		return q;
	}

	public double getSave_money() {
		return save_money;
	}

	/**
	 * Overwrites any earlier value; getSave_money returns whatever was set last, starting from 0.
	 */
	public void setSave_money(double save_money) {
		this.save_money = save_money;
	}
}
