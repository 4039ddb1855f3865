/*
 * Parses a CloseOrderRsp reply; readContent alone sets status and errorMsg, and there is no
 * payload to read.
 */
package com.brivara.digitalprint.bean.response;

import android.util.Log;

import org.json.JSONException;

/**
 * 关闭订单 (CloseOrderRsp): Status and ErrorMsg.
 */
public class CloseOrderResponseBean extends BaseResponseBean {
	public static final String TAG = CloseOrderResponseBean.class.getSimpleName();

	public CloseOrderResponseBean(String response) {
		super(response);

		try {
			readContent();
		} catch (JSONException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}
}
