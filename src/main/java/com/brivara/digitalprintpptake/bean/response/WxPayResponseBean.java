/*
 * Reads the server's WeChat prepay reply for OrderPayActivity.callFinish, which checks status and
 * passes wxInfo on to build the payment request.
 */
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

	public WxPayResponseBean(String response) {
		super(response);

		try {
			// Same pattern as the other replies: the XML body is converted to JSON and read under
			// the msgType key.
			JSONObject responseObject = XMLUtils.ReadXmlString(
					this.msgContent).getJSONObject(this.msgType);
			this.status = responseObject.getInt("Status");
			this.errorMsg = responseObject.getString("ErrorMsg");

			if (this.status == 1) {// 获取微信预支付订单成功
				String wxInfoString = responseObject
						.getString("WeixinPayInfo");
				// WeixinPayInfo is a JSON string holding Appid, Partnerid, Prepayid, Package,
				// Noncestr, Timestamp and Sign, which sendWxPayReq reads.
				this.wxInfo = new JSONObject(wxInfoString);
			} else {
				this.wxInfo = new JSONObject();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
	}

}
