/*
 * Binds or changes the signed-in user's phone number with two server calls. getPhoneCode checks
 * the number and sends GetPhoneCodeReq; a successful reply starts a 60-second countdown before a
 * code can be requested again. bindPhone checks the number and the code and sends BindPhoneNoReq;
 * success ends the screen with RESULT_OK. Each request has its own caller and call id: a non-null
 * caller marks that request as in flight, blocks a duplicate, and lets callFinish route the reply.
 * onDestroy cancels both requests and stops the countdown.
 */
package com.brivara.digitalprint.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.bean.response.CommonResponseBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定 / 更换手机号码：获取验证码（GetPhoneCodeReq），输入验证码后确认（BindPhoneNoReq）。
 * BindType: "bind"（个人中心，尚未绑定）或 "change"（PhoneActivity 的更换）。
 */
public class BindPhoneActivity extends BaseActivity implements CallService.CallServiceListener {

	public static final String TAG = BindPhoneActivity.class.getSimpleName();

	public static final String BIND_TYPE_BIND = "bind";
	public static final String BIND_TYPE_CHANGE = "change";

	/** 重新获取验证码前等待的秒数 */
	private static final int CODE_WAIT_SECONDS = 60;

	private EditText phoneEditText;
	private EditText codeEditText;
	private Button getCodeButton;
	private Button sureButton;

	private String bindType = BIND_TYPE_BIND;

	private PPtakeCallService getCodeCaller = null;
	private int getCodeCallId = 0;
	private PPtakeCallService bindCaller = null;
	private int bindCallId = 0;

	/**
	 * Tied to the main looper, so countdown ticks update the button on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int secondsLeft = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.activity_bindphone);
		String type = getIntent().getStringExtra("BindType");
		if (type != null) {
			bindType = type;
		}
		setTitle(BIND_TYPE_CHANGE.equals(bindType) ? "更换手机号码" : "绑定手机号码");
		setBackRelativeLayoutVisibility(true);

		phoneEditText = (EditText) findViewById(R.id.editText_activityBindPhone_phone);
		codeEditText = (EditText) findViewById(R.id.editText_activityBindPhone_code);
		getCodeButton = (Button) findViewById(R.id.button_activityBindPhone_getCode);
		getCodeButton.setOnClickListener(bindClickListener);
		sureButton = (Button) findViewById(R.id.button_activityBindPhone_sure);
		sureButton.setOnClickListener(bindClickListener);
	}

	@Override
	public void backToParent(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(countDown);
		if (getCodeCaller != null) {
			getCodeCaller.cancelCallService(getCodeCallId);
			getCodeCaller = null;
		}
		if (bindCaller != null) {
			bindCaller.cancelCallService(bindCallId);
			bindCaller = null;
		}
		super.onDestroy();
	}

	private View.OnClickListener bindClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int clickID = v.getId();
			if (clickID == R.id.button_activityBindPhone_getCode) {
				getPhoneCode();
			} else if (clickID == R.id.button_activityBindPhone_sure) {
				bindPhone();
			}
		}
	};

	/** Shows the first problem with the typed number, or returns true. */
	private boolean checkPhone(String phoneNo) {
		// The checks run in order, so only the first failing rule is shown: empty, then length,
		// then format.
		if (phoneNo.equals("")) {
			showSingleButtonMessageAlert("提示", "请输入手机号码", "确定");
			return false;
		}
		if (!StringUtils.isMobileLengthValidate(phoneNo)) {
			showSingleButtonMessageAlert("提示", "手机号码长度为11位", "确定");
			return false;
		}
		if (!StringUtils.isMobileCorrect(phoneNo)) {
			showSingleButtonMessageAlert("提示", "请填写正确的手机号码", "确定");
			return false;
		}
		return true;
	}

	private void getPhoneCode() {
		String phoneNo = phoneEditText.getText().toString().trim();
		// A non-null getCodeCaller means a code request is still pending, so repeated taps send
		// nothing more after the number check.
		if (!checkPhone(phoneNo) || getCodeCaller != null) {
			return;
		}
		JSONObject codeObject = new JSONObject();
		try {
			// UserID is read from Global.userInfo; if a put fails it is only logged and the
			// request is still sent.
			codeObject.put("UserID", Global.userInfo.get("UserID"));
			codeObject.put("PhoneNo", phoneNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showProgressDialog();
		getCodeCaller = new PPtakeCallService(this);
		getCodeCallId = getCodeCaller.callOAService("", "GetPhoneCodeReq", codeObject);
	}

	private void bindPhone() {
		String phoneNo = phoneEditText.getText().toString().trim();
		String code = codeEditText.getText().toString().trim();
		if (!checkPhone(phoneNo)) {
			return;
		}
		if (code.equals("")) {
			showSingleButtonMessageAlert("提示", "请输入验证码", "确定");
			return;
		}
		// Checked after validation, so a tap while a bind is pending is silently ignored, while
		// bad input still shows its alert.
		if (bindCaller != null) {
			return;
		}
		JSONObject bindObject = new JSONObject();
		try {
			bindObject.put("UserID", Global.userInfo.get("UserID"));
			bindObject.put("PhoneNo", phoneNo);
			bindObject.put("Code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showProgressDialog();
		bindCaller = new PPtakeCallService(this);
		bindCallId = bindCaller.callOAService("", "BindPhoneNoReq", bindObject);
	}

	/** Disables the get-code button and counts down once a second. */
	private void startCountDown() {
		secondsLeft = CODE_WAIT_SECONDS;
		// Disabling the button keeps a new code request from starting during the wait.
		getCodeButton.setEnabled(false);
		getCodeButton.setBackgroundColor(0xFFBBBBBB);
		// The first tick runs at once, so the label shows 60 immediately.
		countDown.run();
	}

	private final Runnable countDown = new Runnable() {
		@Override
		public void run() {
			// The label counts from 60 down to 1 at one-second intervals; the tick that finds 0
			// re-enables the button, about 60 seconds after the start.
			if (secondsLeft <= 0) {
				getCodeButton.setEnabled(true);
				getCodeButton.setBackgroundColor(0xFF2F7FE0);
				getCodeButton.setText("重新获取");
				return;
			}
			getCodeButton.setText(secondsLeft + "秒后重发");
			secondsLeft--;
			handler.postDelayed(this, 1000);
		}
	};

	private void bindSucceeded() {
		toast("绑定成功");
		// RESULT_OK is set for every bind type; only the change case also brings the personal
		// centre forward.
		setResult(RESULT_OK);
		if (BIND_TYPE_CHANGE.equals(bindType)) {
			// PhoneActivity reads its number only when created: go back past it to the personal
			// centre, which reloads the account (and the new number) on resume.
			Intent personal = new Intent(this, PersonalCenterActivity.class);
			// CLEAR_TOP removes the screens above an existing personal centre, PhoneActivity among
			// them, and SINGLE_TOP reuses that instance instead of creating a new one.
			personal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(personal);
		}
		finish();
	}

	@Override
	public void callFinish(CallService.CallData callData) {
		// The caller is cleared before the outcome is checked, so another request can be sent
		// after any reply, including an HTTP error.
		if (getCodeCaller != null && getCodeCallId == callData.id) {
			getCodeCaller = null;
			dismissProgressDialog();
			if (callData.responseCode != 200) {
				showNetErrorToast();
				return;
			}
			CommonResponseBean codeBean = new CommonResponseBean(new String(callData.responseBody));
			if (codeBean.status == 1) {
				toast("验证码已发送");
				startCountDown();
			} else {
				showSingleButtonMessageAlert("提示", codeBean.errorMsg, "确定");
			}
		} else if (bindCaller != null && bindCallId == callData.id) {
			bindCaller = null;
			dismissProgressDialog();
			if (callData.responseCode != 200) {
				showNetErrorToast();
				return;
			}
			CommonResponseBean bindBean = new CommonResponseBean(new String(callData.responseBody));
			if (bindBean.status == 1) {
				bindSucceeded();
			} else {
				showSingleButtonMessageAlert("提示", bindBean.errorMsg, "确定");
			}
		} else {
			// Replies that belong to neither request go to the base handling.
			super.callFinish(callData);
		}
	}
}
