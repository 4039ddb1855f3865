/*
 * Parses EditShoppingCartRsp and DelShoppingCartRsp replies; readContent follows MsgType, so one
 * parser sets status and errorMsg for both.
 */
package com.brivara.digitalprint.bean.response;

import android.util.Log;

import org.json.JSONException;

/**
 * 修改/删除购物车 (EditShoppingCartRsp, DelShoppingCartRsp): Status and ErrorMsg.
 */
public class EditShoppingCartResponseBean extends BaseResponseBean {
	public static final String TAG = EditShoppingCartResponseBean.class.getSimpleName();

	public EditShoppingCartResponseBean(String response) {
		super(response);

		try {
			readContent();
		} catch (JSONException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}
}
