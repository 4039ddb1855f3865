/*
 * Parses a GetProvinceRsp reply through BaseResponseBean. ProvinceInfoList is read from the
 * element's JSON text only after readContent has set status to 1.
 */
package com.brivara.digitalprint.bean.response;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省份列表 (GetProvinceRsp): ProvinceInfoList holds JSON array text.
 * On any status other than 1 the list is empty, never null.
 */
public class ProvinceResponseBean extends BaseResponseBean {
	public static final String TAG = ProvinceResponseBean.class.getSimpleName();

	public JSONArray ProvinceInfoList = new JSONArray();

	public ProvinceResponseBean(String response) {
		super(response);

		try {
			JSONObject content = readContent();
			// The status test depends on readContent running first; invalid array text throws
			// after status is set, so status 1 can come with an empty ProvinceInfoList.
			if (this.status == 1) {
				this.ProvinceInfoList = readArray(content, "ProvinceInfoList");
			}
		} catch (JSONException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}
}
