/*
 * A snapshot of the personal-centre data, read once from a JSON object. String fields use
 * JsonValues.text ("" when missing), and the counters and the phone flag use optInt. The object
 * must be non-null, because the optInt calls read it directly, unlike JsonValues.text, which
 * tolerates null.
 */
package com.brivara.digitalprint.bean;

import org.json.JSONObject;

/**
 * 个人中心信息
 */
public class PersonInfoBean {

	private String username;
	private String logintype;
	private int isphone;
	private String phoneno;
	private int cartnum;
	private int cardnum;
	private int waitpay;
	private int waitsend;
	private int waitreceive;
	private String aboutus;
	private String relief;

	public PersonInfoBean(JSONObject object) {
		username = JsonValues.text(object, "Username");
		logintype = JsonValues.text(object, "Logintype");
		// optInt gives 0 for a missing key or a value that cannot be converted; a numeric string
		// such as "3" is converted to 3.
		isphone = object.optInt("Isphone", 0);
		phoneno = JsonValues.text(object, "Phoneno");
		// All five counters follow the same rule: 0 when absent, so a count badge built from them
		// never reads a missing value.
		cartnum = object.optInt("Cartnum", 0);
		cardnum = object.optInt("Cardnum", 0);
		waitpay = object.optInt("Waitpay", 0);
		waitsend = object.optInt("Waitsend", 0);
		waitreceive = object.optInt("Waitreceive", 0);
		aboutus = JsonValues.text(object, "Aboutus");
		relief = JsonValues.text(object, "Relief");
	}

	public String getUsername() {
		return username;
	}

	/** 登录类型，"pptake" 为本应用账号 */
	public String getLogintype() {
		return logintype;
	}

	/** 1：显示手机号一栏 */
	public int getIsphone() {
		return isphone;
	}

	/** 绑定的手机号，未绑定为 "" */
	public String getPhoneno() {
		return phoneno;
	}

	/** 购物车商品数 */
	public int getCartnum() {
		return cartnum;
	}

	/** 可用优惠券数 */
	public int getCardnum() {
		return cardnum;
	}

	/** 待付款订单数 */
	public int getWaitpay() {
		return waitpay;
	}

	/** 待发货订单数 */
	public int getWaitsend() {
		return waitsend;
	}

	/** 待收货订单数 */
	public int getWaitreceive() {
		return waitreceive;
	}

	/** 关于我们页面地址 */
	public String getAboutus() {
		return aboutus;
	}

	/** 免责声明页面地址 */
	public String getRelief() {
		return relief;
	}
}
