/*
 * Parses a BindCouponCodeRsp reply, which carries nothing beyond the outcome: readContent alone
 * sets status and errorMsg.
 */
package com.brivara.digitalprint.bean.response;

import android.util.Log;

import org.json.JSONException;

/**
 * 绑定优惠码 (BindCouponCodeRsp): Status and ErrorMsg.
 */
public class BindCouponCodeResponseBean extends BaseResponseBean {
	public static final String TAG = BindCouponCodeResponseBean.class.getSimpleName();

	public BindCouponCodeResponseBean(String response) {
		super(response);

		try {
			readContent();
		} catch (JSONException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}
}
