/*
 * Parses a GetActivityRsp reply. The base constructor reads the envelope, readContent sets status
 * and errorMsg, and only status 1 fills activityList from the ActivityList element's JSON text.
 */
package com.brivara.digitalprint.bean.response;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠活动 (GetActivityRsp): ActivityList holds JSON array text.
 * On any status other than 1 the list is empty, never null.
 */
public class ActivityResponseBean extends BaseResponseBean {
	public static final String TAG = ActivityResponseBean.class.getSimpleName();

	public JSONArray activityList = new JSONArray();

	public ActivityResponseBean(String response) {
		super(response);

		try {
			JSONObject content = readContent();
			// readContent must run before this test, because it is the step that sets status from
			// the reply.
			if (this.status == 1) {
				this.activityList = readArray(content, "ActivityList");
			}
		} catch (JSONException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}
}
