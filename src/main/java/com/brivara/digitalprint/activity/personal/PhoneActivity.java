/*
 * Shows the user's bound phone number with its middle digits masked and offers to change or unbind
 * it. Change opens BindPhoneActivity with BindType "change". Unbind first asks for confirmation
 * through showUnbindAlert; unBindPhoneNum then sends UnBindPhoneNoReq with the user id, and
 * callFinish handles the reply that matches its call id. After a successful unbind, a dialog's
 * button closes this screen, so the personal center's next resume reloads the phone state.
 */
package com.brivara.digitalprint.activity.personal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.bean.response.CommonResponseBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneActivity extends BaseActivity implements CallService.CallServiceListener {

	public final static String TAG = PhoneActivity.class.getSimpleName();
	
	private TextView phoneTextView;
	private Button changeButton;
	private Button unBindButton;
	
	private PPtakeCallService unBindCaller = null;
	private int unBindCallId = 0;
	private String phoneNo = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.activity_phone);
		setTitle("手机号码");
		// The number comes from the personal center, which opens this screen only when the number
		// is non-empty.
		phoneNo = getIntent().getStringExtra("phoneNo");
		initPhoneActivity();
	}
	
	@Override
	public void backToParent(View view) {

		finish();
	}
	
	private void initPhoneActivity() {
		
		setBackRelativeLayoutVisibility(true);
		
		changeButton = (Button) findViewById(R.id.button_activityPhone_change);
		changeButton.setOnClickListener(phoneClickListener);
		unBindButton = (Button) findViewById(R.id.button_activityPhone_unbind);
		unBindButton.setOnClickListener(phoneClickListener);
		phoneTextView = (TextView) findViewById(R.id.textView_activityPhone);
		
		// Mask the middle digits of the phone number
		StringBuilder stringBuilder = new StringBuilder(phoneNo);
		// The characters at positions 3 to 6 are replaced, so 12345678901 is shown as 123****8901.
		stringBuilder.replace(3, 7, "****");
		phoneTextView.setText("您的手机号码："+ stringBuilder.toString());
	}
	
	private void unBindPhoneNum() {
		
		showProgressDialog();
		unBindCaller = new PPtakeCallService(this);
		JSONObject unBindObject = new JSONObject();
		try {
			unBindObject.put("UserID", Global.userInfo.get("UserID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The id is kept so that callFinish acts only on the response to this request.
		unBindCallId = unBindCaller.callOAService("","UnBindPhoneNoReq",unBindObject);
	}
	
	private View.OnClickListener phoneClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int clickID = v.getId();
			if (clickID == R.id.button_activityPhone_change) {
				Intent bind = new Intent(PhoneActivity.this,BindPhoneActivity.class);
				bind.putExtra("BindType", "change");
				startActivity(bind);
			} else if (clickID == R.id.button_activityPhone_unbind) {
				showUnbindAlert();
			}
		}
	};
	
	@Override
	public void callFinish(CallService.CallData callData) {
		
		// Dismissed before the id check, so any finished call closes the dialog.
		dismissProgressDialog();
		if (unBindCallId == callData.id) {
			unBindCaller = null;
			// Status 1 leads to a dialog that closes the screen. Other statuses show the server
			// message and keep the screen open, and a non-200 code shows the network error toast.
			if (callData.responseCode == 200) {
				CommonResponseBean unBind = new CommonResponseBean(
						new String(callData.responseBody));
				if (unBind.status == 1) {
					showSuccessMessageAlert("解绑成功");
				} else {
					showSingleButtonMessageAlert("提示", unBind.errorMsg, "确定");
				}
			} else {
				showNetErrorToast();
			}
		}
	}
	
	public void showSuccessMessageAlert(String msg) {

		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The screen closes only after the user acknowledges the success message.
				finish();
			}
		});
		builder.create().show();
	}
	
	public void showUnbindAlert() {

		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您确定要解除绑定吗？");
		// The unbind request is sent only from the positive button; the negative button's handler
		// adds no action of its own.
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				unBindPhoneNum();
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create().show();
	}
}
