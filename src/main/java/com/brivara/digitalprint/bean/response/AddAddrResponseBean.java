/*
 * Parses an AddUserAddrRsp reply through BaseResponseBean: readContent finds the element and sets
 * status and errorMsg, then status 1 replaces AddrInfo with the object parsed from that element's
 * text.
 */
package com.brivara.digitalprint.bean.response;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加收货地址 (AddUserAddrRsp): AddrInfo holds the new address as JSON object text.
 * On any status other than 1 the object is empty, never null.
 */
public class AddAddrResponseBean extends BaseResponseBean {
	public static final String TAG = AddAddrResponseBean.class.getSimpleName();

	public JSONObject AddrInfo = new JSONObject();

	public AddAddrResponseBean(String response) {
		super(response);

		try {
			JSONObject content = readContent();
			if (this.status == 1) {
				this.AddrInfo = readObject(content, "AddrInfo");
			}
		} catch (JSONException e) {
			// Malformed AddrInfo text is caught here after status is already 1, so status can be 1
			// while AddrInfo stays empty.
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}
}
