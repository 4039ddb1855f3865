/*
 * Parses a GetShoppingCartListRsp reply through BaseResponseBean. After readContent sets status
 * and errorMsg, status 1 alone fills ShoppingCartList from the element's JSON text.
 */
package com.brivara.digitalprint.bean.response;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车列表 (GetShoppingCartListRsp): ShoppingCartList holds JSON array text.
 * On any status other than 1 the list is empty, never null.
 */
public class ShoppingCartResponseBean extends BaseResponseBean {
	public static final String TAG = ShoppingCartResponseBean.class.getSimpleName();

	public JSONArray ShoppingCartList = new JSONArray();

	public ShoppingCartResponseBean(String response) {
		super(response);

		try {
			JSONObject content = readContent();
			// An empty cart and malformed list text both end with status 1 and an empty array
			// here, so the two cannot be told apart from this object.
			if (this.status == 1) {
				this.ShoppingCartList = readArray(content, "ShoppingCartList");
			}
		} catch (JSONException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}
}
