/*
 * Parses a GetMyOrdersRsp reply. readContent sets status and errorMsg, and status 1 alone replaces
 * orderList with the array read from the OrderList element.
 */
package com.brivara.digitalprint.bean.response;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单 (GetMyOrdersRsp): OrderList holds JSON array text.
 * On any status other than 1 the list is empty, never null.
 */
public class OrderResponseBean extends BaseResponseBean {
	public static final String TAG = OrderResponseBean.class.getSimpleName();

	public JSONArray orderList = new JSONArray();

	public OrderResponseBean(String response) {
		super(response);

		try {
			JSONObject content = readContent();
			// Invalid OrderList text throws after status is already 1, so status 1 can come with
			// an empty orderList.
			if (this.status == 1) {
				this.orderList = readArray(content, "OrderList");
			}
		} catch (JSONException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}
}
