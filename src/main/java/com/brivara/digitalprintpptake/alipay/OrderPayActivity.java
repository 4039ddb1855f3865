/*
 * Shows a print order's amount, lets the user choose Alipay or WeChat Pay, and starts that
 * payment. The order number and amount come from the launching intent. The Alipay path goes
 * straight to AliPayAction and finishes the screen when a result arrives. The WeChat path first
 * asks the server for a prepay order, matches the reply in callFinish by call id, parses it with
 * WxPayResponseBean and hands its wxInfo to sendWxPayReq, which sends a PayReq through the WeChat
 * SDK. Leaving with the back button reports a failed payment through SDKTools.payComplete.
 */
package com.brivara.digitalprintpptake.alipay;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.utils.SDKTools;
import com.brivara.digitalprintpptake.R;
import com.brivara.digitalprintpptake.bean.response.WxPayResponseBean;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @className OrderPayActivity.java
 * @description 选择支付方式，调用相应支付接口
 */
public class OrderPayActivity extends BaseActivity {

	/**
	 * These two images work as a radio pair: each click sets one to pay_ischeck and the other to
	 * pay_nocheck.
	 */
	private ImageView img_wx_check, img_zfb_check;// 微信、支付宝
	private Button btn_pay;// 支付
	/**
	 * Starts at 1, so pressing pay without tapping either image takes the WeChat path.
	 */
	private int isChecked = 1;// 是否选中  0:支付宝  1:微信
	/**
	 * Public static, so the values outlive this instance, and each initView overwrites them from
	 * the intent.
	 */
	public static String print_no = "";//打印单号
	public static String print_money = "";//支付金额
	private TextView txt_pay_money;

	/**
	 * Set in onCreate, so it always points at the most recently created instance; cleared when that
	 * instance is destroyed.
	 */
	public static OrderPayActivity instance = null;

	/*****************微信支付********************/
	IWXAPI api;
	private PPtakeCallService wxPayCaller = null;
	/**
	 * Holds the id returned by callOAService, so callFinish can pick out the reply to this
	 * request. It is 0 until the first request.
	 */
	private int wxPayCallId = 0;
	private String Appid = "";
	private String Partnerid = "";
	private String Prepayid = "";
	private String Package = "";
	private String Noncestr = "";
	private String Timestamp = "";
	private String Sign = "";
	/*****************微信支付********************/
	/****************金额格式化**********************/
	DecimalFormat df;
	/****************金额格式化**********************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.activity_order_pay);

		instance = this;

		setTitle("订单支付");
		setBackRelativeLayoutVisibility(true);
		setRightTextRelativeLayoutVisibility(false);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Clears only when this is still the current instance, so destroying an older screen after
		// a newer one was created leaves the newer reference in place.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void initView() {
		// US symbols keep the decimal point a dot on every device locale, because the formatted
		// text is later sent as an amount; for example "12.5" becomes "12.50".
		df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		print_money = getIntent().getStringExtra("money");
		print_no = getIntent().getStringExtra("print_no");
		txt_pay_money = (TextView) findViewById(R.id.txt_pay_money);
		// The "money" extra must be a numeric string; Double.valueOf throws on null or non-numeric
		// text.
		txt_pay_money.setText(String.valueOf(df.format(Double
				.valueOf(print_money))));
		img_wx_check = (ImageView) findViewById(R.id.img_wx_check);
		img_wx_check.setOnClickListener(clickListener);
		img_zfb_check = (ImageView) findViewById(R.id.img_zfb_check);
		img_zfb_check.setOnClickListener(clickListener);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int clickID = v.getId();
			if (clickID == R.id.img_wx_check) {
				img_wx_check.setImageResource(R.drawable.pay_ischeck);
				img_zfb_check.setImageResource(R.drawable.pay_nocheck);
				isChecked = 1;
			} else if (clickID == R.id.img_zfb_check) {
				img_wx_check.setImageResource(R.drawable.pay_nocheck);
				img_zfb_check.setImageResource(R.drawable.pay_ischeck);
				isChecked = 0;
			} else if (clickID == R.id.btn_pay) {
				// The amount sent is the formatted text on screen, not the raw intent extra.
				if (isChecked == 0) {
					//支付宝
					AliPayAction.INSTANCE.pay(OrderPayActivity.this,
							print_no, "片客云印",
							String.valueOf(txt_pay_money.getText().toString()),getIntent().getStringExtra("accept_phone"),"1");
					// The result listener is attached after pay is called. It finishes the screen
					// whether or not paid is true.
					AliPayAction.INSTANCE
							.setAlipayResult(new AliPayAction.AlipayResult() {

								@Override
								public void onResult(boolean paid) {
									finish();
								}
							});
				} else if (isChecked == 1) {
					requestWxPayOrder();
				}
			}
		}
	};

	@Override
	public void backToParent(View view) {
		// Reports statecode 1 for this order to the SDK before closing.
		String result = "statecode={1};order_no={" + print_no + "};notify={支付失败};";
		SDKTools.payComplete(result);
		finish();
	}
	
	/*****************微信支付 与服务器交互********************/
	private void requestWxPayOrder() {
		// Dismissed in callFinish once the server replies.
		showProgressDialog();
		wxPayCaller = new PPtakeCallService(this);
		JSONObject parent = new JSONObject();
		try {
			parent.put("body", "腾讯充值中心");
			parent.put("out_trade_no", print_no);
			// Uses the two-decimal text shown on screen, e.g. "12.50".
			parent.put("total_fee", String.valueOf(txt_pay_money.getText().toString()));	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		wxPayCallId = wxPayCaller.callOAService("", "GetWeixinPayReq", parent);
	}

	@Override
	public void callFinish(CallService.CallData callData) {
		// Dismissed for every finished call, including calls whose id doesn't match.
		dismissProgressDialog();
		// Replies to other calls skip this handling and go only to super.
		if (wxPayCallId == callData.id) {
			wxPayCaller = null;
			if (callData.responseCode != 200) {
				toast(callData.errorMsg);
			} else {
				WxPayResponseBean wxPay = new WxPayResponseBean(new String(
						callData.responseBody));
				Log.e(TAG, String.valueOf(wxPay.status));
				// Status 1 means the server created the prepay order; then wxInfo holds the fields
				// read in sendWxPayReq.
				if (wxPay.status == 1) {// 成功
					sendWxPayReq(wxPay.wxInfo);
				} else {// 失败
					toast(wxPay.errorMsg);
				}
			}
		}
		super.callFinish(callData);
	}

	/** 微信支付请求 */
	private void sendWxPayReq(JSONObject object) {
		try {
			api = WXAPIFactory.createWXAPI(this, null);
			JSONObject json = new JSONObject(object.toString());
			PayReq req = new PayReq();
			// Each key must be present; getString throws JSONException on a missing key, and then
			// no request is sent.
			req.appId = json.getString("Appid");
			req.partnerId = json.getString("Partnerid");
			req.prepayId = json.getString("Prepayid");
			req.packageValue = json.getString("Package");
			req.nonceStr = json.getString("Noncestr");
			req.timeStamp = json.getString("Timestamp");
			req.sign = json.getString("Sign");
			// The app is registered before sendReq, on the same api object.
			api.registerApp("YOUR_WX_APP_ID");
			api.sendReq(req);
		} catch (JSONException e) {
		}
	}

	/**
	 * Builds length characters, each drawn from 26 uppercase letters and 10 digits; a length of 0
	 * gives an empty string.
	 */
	public String getRandomString(int length) { // length表示生成字符串的长度
		String base = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}
	/*****************微信支付 与服务器交互********************/

}
