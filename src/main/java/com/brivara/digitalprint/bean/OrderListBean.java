/*
 * One order from the order list, read from a JSON object and written back by toJSONObject under
 * the same keys, so the order can be passed on as JSON and rebuilt. Text fields become "" when
 * missing; the two amounts, Pirce and Sendprice, become "0" when missing or blank. ProductList may
 * be a nested array or JSON text, and entries that are not objects are skipped. Being
 * Serializable, with a Serializable product bean, lets the whole order, products included, be
 * serialized.
 */
package com.brivara.digitalprint.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单列表中的一个订单
 */
public class OrderListBean implements Serializable {

	/**
	 * A fixed version number, so the serialized form stays readable while the serializable fields
	 * keep their shape.
	 */
	private static final long serialVersionUID = 1L;

	private String orderno;
	private String status;
	private String orderprocess;
	private String orderType;
	private String count;
	private String pirce;
	private String sendprice;
	private String createtime;
	private String memo;
	private String senduser;
	private String senduserphone;
	private String provincename;
	private String cityname;
	private String countyname;
	private String sendaddr;
	private String sendcode;
	private String sendcompany;
	/**
	 * The constructor fills this list once; getProductList returns this same list, so changes made
	 * through it show up in toJSONObject.
	 */
	private ArrayList<OrderProductListBean> productList = new ArrayList<OrderProductListBean>();

	public OrderListBean(JSONObject object) {
		orderno = JsonValues.text(object, "Orderno");
		status = JsonValues.text(object, "Status");
		orderprocess = JsonValues.text(object, "Orderprocess");
		orderType = JsonValues.text(object, "OrderType");
		count = JsonValues.text(object, "Count");
		// JsonValues.number is used for the two amounts, so they read "0" rather than "" and
		// callers can always parse them.
		pirce = JsonValues.number(object, "Pirce");
		sendprice = JsonValues.number(object, "Sendprice");
		createtime = JsonValues.text(object, "Createtime");
		memo = JsonValues.text(object, "Memo");
		senduser = JsonValues.text(object, "Senduser");
		senduserphone = JsonValues.text(object, "Senduserphone");
		provincename = JsonValues.text(object, "Provincename");
		cityname = JsonValues.text(object, "Cityname");
		countyname = JsonValues.text(object, "Countyname");
		sendaddr = JsonValues.text(object, "Sendaddr");
		sendcode = JsonValues.text(object, "Sendcode");
		sendcompany = JsonValues.text(object, "Sendcompany");
		JSONArray array = JsonValues.array(object, "ProductList");
		for (int i = 0; i < array.length(); i++) {
			// optJSONObject returns null for an entry that is not an object, and such entries are
			// dropped, so the list can be shorter than the array.
			JSONObject product = array.optJSONObject(i);
			if (product != null) {
				productList.add(new OrderProductListBean(product));
			}
		}
	}

	public JSONObject toJSONObject() {
		JSONObject object = new JSONObject();
		try {
			object.put("Orderno", orderno);
			object.put("Status", status);
			object.put("Orderprocess", orderprocess);
			object.put("OrderType", orderType);
			object.put("Count", count);
			object.put("Pirce", pirce);
			object.put("Sendprice", sendprice);
			object.put("Createtime", createtime);
			object.put("Memo", memo);
			object.put("Senduser", senduser);
			object.put("Senduserphone", senduserphone);
			object.put("Provincename", provincename);
			object.put("Cityname", cityname);
			object.put("Countyname", countyname);
			object.put("Sendaddr", sendaddr);
			object.put("Sendcode", sendcode);
			object.put("Sendcompany", sendcompany);
			// The products are rebuilt from the current list, in order, rather than copied from
			// the JSON that was received.
			JSONArray array = new JSONArray();
			for (OrderProductListBean bean : productList) {
				array.put(bean.toJSONObject());
			}
			object.put("ProductList", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/** 订单号 */
	public String getOrderno() {
		return orderno;
	}

	/** 订单状态：待付款、待发货、待收货 ... */
	public String getStatus() {
		return status;
	}

	/** 待发货时的处理进度：下单、受理、生产、发货 */
	public String getOrderprocess() {
		return orderprocess;
	}

	public String getOrderType() {
		return orderType;
	}

	/** 商品总数 */
	public String getCount() {
		return count;
	}

	/** 商品金额（元） */
	public String getPirce() {
		return pirce;
	}

	/** 邮费（元） */
	public String getSendprice() {
		return sendprice;
	}

	public String getCreatetime() {
		return createtime;
	}

	/** 备注 */
	public String getMemo() {
		return memo;
	}

	/** 收件人 */
	public String getSenduser() {
		return senduser;
	}

	public String getSenduserphone() {
		return senduserphone;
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

	/** 物流单号 */
	public String getSendcode() {
		return sendcode;
	}

	/** 物流公司 */
	public String getSendcompany() {
		return sendcompany;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<OrderProductListBean> getProductList() {
		return productList;
	}
}
