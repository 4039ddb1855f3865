/*
 * Lets the user change their password by entering the old password, a new one and a confirmation,
 * then sends a ModifyPasswordReq through PPtakeCallService. modifyPassword checks the three fields
 * locally, shows a progress dialog and starts the call, keeping the caller and its call id.
 * callFinish matches the reply to that id, clears the caller and dismisses the dialog. On success
 * it toasts and closes; otherwise it shows the server's message. A non-null modifyCaller also
 * means "request pending", so taps while waiting send nothing, and onDestroy cancels a call still
 * in flight.
 */
package com.brivara.digitalprint.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.bean.response.CommonResponseBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码：原密码、新密码、确认新密码，发送 ModifyPasswordReq。
 */
public class ModifyPasswordActivity extends BaseActivity implements CallService.CallServiceListener {

	public static final String TAG = ModifyPasswordActivity.class.getSimpleName();

	private EditText oldEditText;
	private EditText newEditText;
	private EditText confirmEditText;
	private Button modifyButton;

	/**
	 * Non-null only between starting the request and receiving its matching reply. callFinish and
	 * onDestroy both reset it.
	 */
	private PPtakeCallService modifyCaller = null;
	/**
	 * The id returned by callOAService. callFinish compares it with CallData.id to recognise this
	 * activity's reply.
	 */
	private int modifyCallId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.activity_modifypassword);
		setTitle("修改密码");
		setBackRelativeLayoutVisibility(true);

		oldEditText = (EditText) findViewById(R.id.edittext_activityModifyPWD_oldPWD);
		newEditText = (EditText) findViewById(R.id.edittext_activityModifyPWD_newPWD);
		confirmEditText = (EditText) findViewById(R.id.edittext_activityModifyPWD_configPWD);
		modifyButton = (Button) findViewById(R.id.button_activityModifyPWD_modifyPWD);
		modifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyPassword();
			}
		});
	}

	@Override
	public void backToParent(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// A pending request is cancelled by its id before the activity is torn down.
		if (modifyCaller != null) {
			modifyCaller.cancelCallService(modifyCallId);
			modifyCaller = null;
		}
		super.onDestroy();
	}

	private void modifyPassword() {
		String oldPassword = oldEditText.getText().toString();
		String newPassword = newEditText.getText().toString();
		String confirmPassword = confirmEditText.getText().toString();
		// The checks run in order and only the first failure is shown. An empty confirmation with
		// a non-empty new password fails the mismatch check, not an emptiness check.
		if (oldPassword.equals("")) {
			showSingleButtonMessageAlert("提示", "请输入原密码", "确定");
		} else if (newPassword.equals("")) {
			showSingleButtonMessageAlert("提示", "请输入新密码", "确定");
		} else if (!newPassword.equals(confirmPassword)) {
			showSingleButtonMessageAlert("提示", "两次输入的新密码不一致", "确定");
		} else if (modifyCaller == null) {
			JSONObject modifyObject = new JSONObject();
			try {
				// If any put throws, the request is still sent, with only the fields added before
				// the exception.
				modifyObject.put("UserID", Global.userInfo.get("UserID"));
				modifyObject.put("OldPassword", oldPassword);
				modifyObject.put("NewPassword", newPassword);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			showProgressDialog();
			modifyCaller = new PPtakeCallService(this);
			modifyCallId = modifyCaller.callOAService("", "ModifyPasswordReq", modifyObject);
		}
	}

	@Override
	public void callFinish(CallService.CallData callData) {
		// Only the reply to this activity's own call is handled here. Any other call is passed on
		// to BaseActivity.callFinish.
		if (modifyCaller != null && modifyCallId == callData.id) {
			modifyCaller = null;
			dismissProgressDialog();
			// For any HTTP code other than 200 the body is not parsed. Only a network error toast
			// appears.
			if (callData.responseCode != 200) {
				showNetErrorToast();
				return;
			}
			CommonResponseBean modify = new CommonResponseBean(new String(callData.responseBody));
			// A status of 1 counts as success. Any other status shows the server's errorMsg in a
			// one-button alert, and the screen stays open so the user can retry.
			if (modify.status == 1) {
				toast("密码修改成功");
				finish();
			} else {
				showSingleButtonMessageAlert("提示", modify.errorMsg, "确定");
			}
		} else {
			super.callFinish(callData);
		}
	}
}
