/*
 * Parses any reply without a payload. readContent looks up the element named by the reply's own
 * MsgType, so one class serves several requests, such as AddShoppingCartReq in
 * AddShoppingCartManager.
 */
package com.brivara.digitalprint.bean.response;

import android.util.Log;

import org.json.JSONException;

/**
 * A reply that carries only Status and ErrorMsg.
 */
public class CommonResponseBean extends BaseResponseBean {
	public static final String TAG = CommonResponseBean.class.getSimpleName();

	public CommonResponseBean(String response) {
		super(response);

		try {
			readContent();
		} catch (JSONException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}
}
