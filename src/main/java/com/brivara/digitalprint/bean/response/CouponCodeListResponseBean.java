/*
 * Parses a GetUserCouponCodeListRsp reply. readContent first sets status and errorMsg, and then
 * status 1 alone fills couponList from the CouponList element's JSON text.
 */
package com.brivara.digitalprint.bean.response;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户优惠码列表 (GetUserCouponCodeListRsp): CouponList holds JSON array text.
 * On any status other than 1 the list is empty, never null.
 */
public class CouponCodeListResponseBean extends BaseResponseBean {
	public static final String TAG = CouponCodeListResponseBean.class.getSimpleName();

	public JSONArray couponList = new JSONArray();

	public CouponCodeListResponseBean(String response) {
		super(response);

		try {
			JSONObject content = readContent();
			// readArray gives an empty array for blank CouponList text; non-JSON text throws after
			// status is already 1, so the list stays empty.
			if (this.status == 1) {
				this.couponList = readArray(content, "CouponList");
			}
		} catch (JSONException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}
}
