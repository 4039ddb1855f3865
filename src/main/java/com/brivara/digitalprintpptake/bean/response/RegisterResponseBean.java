/*
 * Reads a registration reply into status, errorMsg and, on success, the user name.
 */
package com.brivara.digitalprintpptake.bean.response;

import android.util.Log;

import com.brivara.digitalprint.bean.response.BaseResponseBean;
import com.brivara.digitalprint.utils.XMLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterResponseBean extends BaseResponseBean{
	public static final String TAG = RegisterResponseBean.class.getSimpleName();
	
	public String userName;
	
	public RegisterResponseBean(String response) {
		super(response);
		
		// Set before parsing, so it stays "" when the status isn't 1 or parsing fails.
		userName = "";
		try {
			JSONObject responseObject = XMLUtils.ReadXmlString(this.msgContent).getJSONObject(this.msgType);
			this.status = responseObject.getInt("Status");
			this.errorMsg = responseObject.getString("ErrorMsg");
			
			if (this.status == 1) {
				this.userName = responseObject.getString("UserName");
			}
			
		} catch (JSONException e) {
			// status and errorMsg keep whatever was read before the exception.
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
	}

}
