/*
 * Parses a CreateOrderRsp reply through BaseResponseBean. orderinfo is read from the OrderInfo
 * element's text only once readContent has returned status 1.
 */
package com.brivara.digitalprint.bean.response;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建订单 (CreateOrderRsp): OrderInfo holds the new order as JSON object text.
 * On any status other than 1 the object is empty, never null.
 */
public class OrderResultResponseBean extends BaseResponseBean {
	public static final String TAG = OrderResultResponseBean.class.getSimpleName();

	public JSONObject orderinfo = new JSONObject();

	public OrderResultResponseBean(String response) {
		super(response);

		try {
			JSONObject content = readContent();
			if (this.status == 1) {
				// The field is orderinfo but the element is OrderInfo; bad text throws after
				// status is set, leaving status 1 with an empty object.
				this.orderinfo = readObject(content, "OrderInfo");
			}
		} catch (JSONException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}
}
