/*
 * Collects a user name and password, sends them as a LoginReq call through PPtakeCallService, and
 * on a status-1 reply carrying user info finishes and hands that info to SDKTools.loginComplete.
 * The loginCaller field doubles as the in-flight flag. login() sends nothing while it is set, and
 * callFinish clears it when the matching reply arrives. onDestroy cancels the outstanding call by
 * its id. Replies that do not match the pending login go to the base class.
 */
package com.brivara.digitalprintpptake;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.utils.SDKTools;
import com.brivara.digitalprintpptake.bean.response.LoginResponseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：用户名、密码，发送 LoginReq；成功后把 UserInfo 交给 SDKTools 的登录监听并关闭。
 */
public class LoginActivity extends BaseActivity {

	public static final String TAG = LoginActivity.class.getSimpleName();

	private EditText userNameEditText;
	private EditText passwordEditText;
	private Button loginButton;

	/**
	 * Set only while a login request is outstanding. Together with loginCallId it identifies the
	 * reply to handle.
	 */
	private PPtakeCallService loginCaller = null;
	private int loginCallId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.activity_login);
		setTitle("登录");
		setBackRelativeLayoutVisibility(true);

		userNameEditText = (EditText) findViewById(R.id.editText_activityLogin_userName);
		passwordEditText = (EditText) findViewById(R.id.editText_activityLogin_password);
		loginButton = (Button) findViewById(R.id.button_activityLogin_login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	@Override
	public void backToParent(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending login by id. Nulling the caller makes a late reply with that id fall
		// through to the base class.
		if (loginCaller != null) {
			loginCaller.cancelCallService(loginCallId);
			loginCaller = null;
		}
		super.onDestroy();
	}

	private void login() {
		// The user name is trimmed, so all-blank input counts as empty. The password is checked
		// exactly as typed.
		String userName = userNameEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString();
		if (userName.equals("")) {
			showSingleButtonMessageAlert("提示", "请输入用户名", "确定");
			return;
		}
		if (password.equals("")) {
			showSingleButtonMessageAlert("提示", "请输入密码", "确定");
			return;
		}
		// 上一次请求未返回时不重复发送
		if (loginCaller != null) {
			return;
		}

		JSONObject loginObject = new JSONObject();
		try {
			loginObject.put("UserName", userName);
			loginObject.put("Password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showProgressDialog();
		loginCaller = new PPtakeCallService(this);
		// callFinish compares this returned id against each reply to pick out the login's own.
		loginCallId = loginCaller.callOAService("", "LoginReq", loginObject);
	}

	@Override
	public void callFinish(CallService.CallData callData) {
		// A null loginCaller means no login is pending (already answered or cancelled), so the
		// reply is left to the base class.
		if (loginCallId == callData.id && loginCaller != null) {
			loginCaller = null;
			dismissProgressDialog();
			if (callData.responseCode != 200) {
				showNetErrorToast();
				return;
			}
			// new String(byte[]) decodes the body with the platform default charset before
			// parsing.
			LoginResponseBean login = new LoginResponseBean(new String(callData.responseBody));
			if (login.status == 1 && login.userInfo != null) {
				finish();
				SDKTools.loginComplete(login.userInfo.toString());
			} else {
				// Falls back to a generic failure text when the reply's message is null or empty.
				String msg = login.errorMsg;
				if (msg == null || msg.equals("")) {
					msg = "登录失败";
				}
				showSingleButtonMessageAlert("提示", msg, "确定");
			}
			return;
		}
		super.callFinish(callData);
	}
}
