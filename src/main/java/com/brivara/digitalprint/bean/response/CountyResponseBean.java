/*
 * Parses a GetCountyRsp reply through BaseResponseBean. The county array is read from the
 * element's text only after readContent has set status to 1.
 */
package com.brivara.digitalprint.bean.response;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 区县列表 (GetCountyRsp): CountyInfoList holds JSON array text.
 * On any status other than 1 the list is empty, never null.
 */
public class CountyResponseBean extends BaseResponseBean {
	public static final String TAG = CountyResponseBean.class.getSimpleName();

	public JSONArray CountyInfoList = new JSONArray();

	public CountyResponseBean(String response) {
		super(response);

		try {
			JSONObject content = readContent();
			// Status is checked only after readContent sets it. Bad array text throws past this
			// point, so status 1 can come with an empty CountyInfoList.
			if (this.status == 1) {
				this.CountyInfoList = readArray(content, "CountyInfoList");
			}
		} catch (JSONException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}
}
