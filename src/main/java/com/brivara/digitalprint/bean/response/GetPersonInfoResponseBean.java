/*
 * Parses a GetPersonInfoRsp reply through BaseResponseBean. personInfo takes the object parsed
 * from the PersonInfo element's text only after readContent has set status to 1.
 */
package com.brivara.digitalprint.bean.response;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心信息 (GetPersonInfoRsp): PersonInfo holds JSON object text.
 * On any status other than 1 the object is empty, never null.
 */
public class GetPersonInfoResponseBean extends BaseResponseBean {
	public static final String TAG = GetPersonInfoResponseBean.class.getSimpleName();

	public JSONObject personInfo = new JSONObject();

	public GetPersonInfoResponseBean(String response) {
		super(response);

		try {
			JSONObject content = readContent();
			// PersonInfo text that is not a JSON object throws after status is set, leaving status
			// 1 with an empty personInfo.
			if (this.status == 1) {
				this.personInfo = readObject(content, "PersonInfo");
			}
		} catch (JSONException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}
}
