/*
 * One gift product tile read from JSON: name, original price, discounted price and picture URL.
 * Each value is read as text under a capitalised key and stored as a string. There are no setters,
 * so the values are fixed at construction.
 */
package com.brivara.digitalprint.bean;

import org.json.JSONObject;

/**
 * 礼品产品（产品列表中的一格）
 */
public class GiftsProductBean {

	private String productname;
	private String price;
	private String couponprice;
	private String pictureurl;

	public GiftsProductBean(JSONObject object) {
		productname = JsonValues.text(object, "Productname");
		price = JsonValues.text(object, "Price");
		couponprice = JsonValues.text(object, "Couponprice");
		pictureurl = JsonValues.text(object, "Pictureurl");
	}

	public String getProductname() {
		return productname;
	}

	/** 原价（元） */
	public String getPrice() {
		return price;
	}

	/** 优惠价（元） */
	public String getCouponprice() {
		return couponprice;
	}

	public String getPictureurl() {
		return pictureurl;
	}
}
