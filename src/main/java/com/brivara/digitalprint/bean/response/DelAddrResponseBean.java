/*
 * Parses DelUserAddrRsp and EditUserAddrRsp replies alike, because readContent follows the reply's
 * own MsgType. On status 1, AddrInfo takes the address array parsed from the element's text.
 */
package com.brivara.digitalprint.bean.response;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除/修改收货地址 (DelUserAddrRsp, EditUserAddrRsp): AddrInfo holds the user's remaining addresses as JSON array text.
 * On any status other than 1 the list is empty, never null.
 */
public class DelAddrResponseBean extends BaseResponseBean {
	public static final String TAG = DelAddrResponseBean.class.getSimpleName();

	public JSONArray AddrInfo = new JSONArray();

	public DelAddrResponseBean(String response) {
		super(response);

		try {
			JSONObject content = readContent();
			if (this.status == 1) {
				// AddrInfo is an array here, while the field of the same name in
				// AddAddrResponseBean is an object.
				this.AddrInfo = readArray(content, "AddrInfo");
			}
		} catch (JSONException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}
}
