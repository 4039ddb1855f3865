/*
 * Read-only result of creating an order: the order number, time, amounts, item count, product
 * type, address parts and a product list, all filled in the constructor from one JSON object. Fee
 * and Sendfee use JsonValues.number, so they read "0" when missing or blank; every other text
 * field reads "". ProductList may be a nested array or JSON text. Elements that are not objects
 * are skipped, so getProductList can be shorter than the array.
 */
package com.brivara.digitalprint.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新建订单的结果（CreateOrderRsp 的 OrderInfo）
 */
public class OrderResultInfoBean {

	private String orderno;
	private String cretime;
	private String fee;
	private String sendfee;
	private String pnumber;
	private String producttype;
	private String provincename;
	private String cityname;
	private String countyname;
	private String sendaddr;
	private List<OrderResultProductListBean> productList = new ArrayList<OrderResultProductListBean>();

	public OrderResultInfoBean(JSONObject object) {
		orderno = JsonValues.text(object, "Orderno");
		cretime = JsonValues.text(object, "Cretime");
		// Fee and Sendfee are kept as text and not parsed here; "0" stands for a missing or blank
		// amount.
		fee = JsonValues.number(object, "Fee");
		sendfee = JsonValues.number(object, "Sendfee");
		pnumber = JsonValues.text(object, "Pnumber");
		producttype = JsonValues.text(object, "Producttype");
		provincename = JsonValues.text(object, "Provincename");
		cityname = JsonValues.text(object, "Cityname");
		countyname = JsonValues.text(object, "Countyname");
		sendaddr = JsonValues.text(object, "Sendaddr");
		JSONArray array = JsonValues.array(object, "ProductList");
		for (int i = 0; i < array.length(); i++) {
			JSONObject product = array.optJSONObject(i);
			if (product != null) {
				productList.add(new OrderResultProductListBean(product));
			}
		}
	}

	public String getOrderno() {
		return orderno;
	}

	/** 下单时间 */
	public String getCretime() {
		return cretime;
	}

	/** 商品金额（元） */
	public String getFee() {
		return fee;
	}

	/** 邮费（元） */
	public String getSendfee() {
		return sendfee;
	}

	/** 商品总数 */
	public String getPnumber() {
		return pnumber;
	}

	public String getProducttype() {
		return producttype;
	}

	public String getProvincename() {
		return provincename;
	}

	public String getCityname() {
		return cityname;
	}

	public String getCountyname() {
		return countyname;
	}

	public String getSendaddr() {
		return sendaddr;
	}

	/**
	 * Returns the live list, so edits made through it are seen by every holder of this bean.
	 */
	public List<OrderResultProductListBean> getProductList() {
		return productList;
	}
}
