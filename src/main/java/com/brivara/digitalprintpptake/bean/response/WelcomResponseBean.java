/*
 * Reads a welcome message reply into status, errorMsg and a JSON array of welcome entries, leaving
 * the array empty when the status isn't 1.
 */
package com.brivara.digitalprintpptake.bean.response;

import android.util.Log;

import com.brivara.digitalprint.bean.response.BaseResponseBean;
import com.brivara.digitalprint.utils.XMLUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: WelcomResponseBean
 * @description: 获取欢迎语
 */
public class WelcomResponseBean extends BaseResponseBean{
	public static final String TAG = WelcomResponseBean.class.getSimpleName();

	public JSONArray welcomInfo;

	public WelcomResponseBean(String response) {
		super(response);
		
		try {
			// msgContent comes from the base class as XML; XMLUtils converts it, and the fields
			// sit under the msgType key.
			JSONObject responseObject = XMLUtils.ReadXmlString(this.msgContent).getJSONObject(this.msgType);
			this.status = responseObject.getInt("Status");
			this.errorMsg = responseObject.getString("ErrorMsg");

			if (this.status == 1) {
				String welcomInfoString = responseObject.getString("WelcomInfo");
				// WelcomInfo arrives as a string holding a JSON array.
				this.welcomInfo = new JSONArray(welcomInfoString);
			} else {
				// Gives callers an empty array instead of null when the status isn't 1.
				this.welcomInfo = new JSONArray();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			// A reply that can't be read is a failure, whatever its Status said.
			this.status = 0;
		}
	}

}
