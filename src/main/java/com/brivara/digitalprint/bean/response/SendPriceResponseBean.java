/*
 * Parses a GetSendPriceRsp reply through BaseResponseBean. SendPriceList takes the delivery
 * options parsed from the element's JSON text only on status 1.
 */
package com.brivara.digitalprint.bean.response;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮寄方式及邮费 (GetSendPriceRsp): SendPriceList holds JSON array text.
 * On any status other than 1 the list is empty, never null.
 */
public class SendPriceResponseBean extends BaseResponseBean {
	public static final String TAG = SendPriceResponseBean.class.getSimpleName();

	public JSONArray SendPriceList = new JSONArray();

	public SendPriceResponseBean(String response) {
		super(response);

		try {
			JSONObject content = readContent();
			// Blank SendPriceList text gives an empty array; non-JSON text throws after status is
			// already 1, which also leaves the list empty.
			if (this.status == 1) {
				this.SendPriceList = readArray(content, "SendPriceList");
			}
		} catch (JSONException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}
}
