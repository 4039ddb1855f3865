/*
 * Parses a GetCouponNumRsp reply. Unlike the list replies, the count is not parsed from JSON text:
 * it is copied out of the element into a new one-key object.
 */
package com.brivara.digitalprint.bean.response;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券数量 (GetCouponNumRsp): CouponNum is the number of the user's usable coupons.
 * couponNum is {"CouponNum":"<n>"} on status 1 and an empty object otherwise.
 */
public class CouponNumResponseBean extends BaseResponseBean {
	public static final String TAG = CouponNumResponseBean.class.getSimpleName();

	public JSONObject couponNum = new JSONObject();

	public CouponNumResponseBean(String response) {
		super(response);

		try {
			JSONObject content = readContent();
			if (this.status == 1) {
				JSONObject num = new JSONObject();
				// A missing CouponNum becomes "0", and the count stays text, e.g. "3" rather than
				// the number 3.
				num.put("CouponNum", content.optString("CouponNum", "0"));
				this.couponNum = num;
			}
		} catch (JSONException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}
}
