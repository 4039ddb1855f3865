/*
 * Parses a GetCityRsp reply through BaseResponseBean. CityInfoList is filled from the element's
 * JSON text only when readContent reports status 1.
 */
package com.brivara.digitalprint.bean.response;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市列表 (GetCityRsp): CityInfoList holds JSON array text.
 * On any status other than 1 the list is empty, never null.
 */
public class CityResponseBean extends BaseResponseBean {
	public static final String TAG = CityResponseBean.class.getSimpleName();

	public JSONArray CityInfoList = new JSONArray();

	public CityResponseBean(String response) {
		super(response);

		try {
			JSONObject content = readContent();
			// If the CityInfoList text is not valid JSON, readArray throws after status is already
			// 1, leaving status 1 with an empty list.
			if (this.status == 1) {
				this.CityInfoList = readArray(content, "CityInfoList");
			}
		} catch (JSONException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}
}
