/*
 * Parses a GetUserAddrListRsp reply through BaseResponseBean. addrList takes the array parsed from
 * the AddrList element's text only once readContent has set status to 1.
 */
package com.brivara.digitalprint.bean.response;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址列表 (GetUserAddrListRsp): AddrList holds JSON array text.
 * On any status other than 1 the list is empty, never null.
 */
public class UserAddrListResponseBean extends BaseResponseBean {
	public static final String TAG = UserAddrListResponseBean.class.getSimpleName();

	public JSONArray addrList = new JSONArray();

	public UserAddrListResponseBean(String response) {
		super(response);

		try {
			JSONObject content = readContent();
			if (this.status == 1) {
				// Status is set by readContent before this test; invalid AddrList text throws
				// afterwards, leaving status 1 with an empty addrList.
				this.addrList = readArray(content, "AddrList");
			}
		} catch (JSONException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}
}
