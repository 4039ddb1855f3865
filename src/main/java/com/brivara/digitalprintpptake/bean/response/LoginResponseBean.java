/*
 * Reads a login reply. The base class supplies msgContent and msgType, and this constructor fills
 * status, errorMsg and the user info object.
 */
package com.brivara.digitalprintpptake.bean.response;

import android.util.Log;

import com.brivara.digitalprint.bean.response.BaseResponseBean;
import com.brivara.digitalprint.utils.XMLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponseBean extends BaseResponseBean{
	public static final String TAG = LoginResponseBean.class.getSimpleName();
	
	public JSONObject userInfo;
	
	public LoginResponseBean(String loginResponse) {
		super(loginResponse);
		
		try {
			// msgContent is XML that XMLUtils turns into JSON; the reply's fields sit under the
			// key named by msgType.
			JSONObject loginResponseObject = XMLUtils.ReadXmlString(this.msgContent).getJSONObject(this.msgType);
			this.status = loginResponseObject.getInt("Status");
			this.errorMsg = loginResponseObject.getString("ErrorMsg");
			
			if (this.status == 1) {
				String userInfoString = loginResponseObject.getString("UserInfo");
				// UserInfo arrives as a JSON string and is parsed into an object.
				this.userInfo = new JSONObject(userInfoString);
			} else {
				// On a non-success status, callers get an empty object instead of null.
				this.userInfo = new JSONObject();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			// A reply that can't be read is a failure, whatever its Status said.
			this.status = 0;
		}
	}

}
