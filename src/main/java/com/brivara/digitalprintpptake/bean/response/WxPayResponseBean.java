package com.brivara.digitalprintpptake.bean.response;

import android.util.Log;

import com.brivara.digitalprint.bean.response.BaseResponseBean;
import com.brivara.digitalprint.utils.XMLUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: WxPayResponseBean 
 * @description: 获取微信预支付订单
 */
public class WxPayResponseBean extends BaseResponseBean {
	public static final String TAG = WxPayResponseBean.class.getSimpleName();

	public JSONObject wxInfo;

	public WxPayResponseBean(String loginResponse) {
		super(loginResponse);

		try {
			JSONObject loginResponseObject = XMLUtils.ReadXmlString(
					this.msgContent).getJSONObject(this.msgType);
			this.status = loginResponseObject.getInt("Status");
			this.errorMsg = loginResponseObject.getString("ErrorMsg");

			// WeixinPayInfo is JSON text carrying the Appid…Sign keys read by OrderPayActivity.
			if (this.status == 1) {// 获取微信预支付订单成功
				String userInfoString = loginResponseObject
						.getString("WeixinPayInfo");
				this.wxInfo = new JSONObject(userInfoString);
			} else {
				this.wxInfo = new JSONObject();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
	}

}
