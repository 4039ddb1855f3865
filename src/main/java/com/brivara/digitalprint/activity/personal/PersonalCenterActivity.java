/*
 * Shows the signed-in user's account summary and links to the related screens. Each onResume sends
 * a GetPersonInfoReq through PPtakeCallService and remembers the call id; callFinish checks that
 * id, parses the body and passes the person-info JSON to refreshPersonInfo. refreshPersonInfo
 * stores it in personInfoBean and sets the name, photo, badges and which rows are visible. One
 * click listener handles every button by view id, and the branches that read personInfoBean sit
 * behind a null check, because the bean exists only after the first successful response.
 * initPersonalCenterActivity runs in onCreate, before any response can arrive, because
 * refreshPersonInfo writes to the views it looks up.
 */
package com.brivara.digitalprint.activity.personal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.activity.ProductInfoActivity;
import com.brivara.digitalprint.activity.addr.ManageAddrActivity;
import com.brivara.digitalprint.activity.order.MyOrderListActivity;
import com.brivara.digitalprint.bean.PersonInfoBean;
import com.brivara.digitalprint.bean.response.GetPersonInfoResponseBean;
import com.brivara.digitalprint.manager.PPtakeManager;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.model.NativeImageLoader;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.utils.PPtakeLog;
import com.brivara.digitalprint.utils.SDKTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the listener for its own network calls, so callFinish receives the responses to
 * the requests started in getPersonInfo.
 */
public class PersonalCenterActivity extends BaseActivity implements CallService.CallServiceListener {

	public static final String TAG = PersonalCenterActivity.class
			.getSimpleName();
	private ImageView userPhotoImageView;
	private RelativeLayout fukuanRelativeLayout;
	private RelativeLayout fahuoRelativeLayout;
	private RelativeLayout shouhuoRelativeLayout;
	private LinearLayout settingLinearLayout;
	private RelativeLayout passwordRelativeLayout;
	private RelativeLayout phoneRelativeLayout;

	private TextView userInfoTextView;
	private TextView fukuanTextView;
	private TextView fahuoTextView;
	private TextView shouhuoTextView;
	private ImageView quanImageView;

	private Button fukuanButton;
	private Button fahuoButton;
	private Button shouhuoButton;
	private Button myOrderButton;
	private Button addrButton;
	private Button quanButton;
	private Button settingButton;
	private Button passwordButton;
	private Button phoneButton;
	private Button aboutButton;
	private Button disclaimerButton;
	private Button clearButton;
	private Button serviceButton;
	private Button exitButton;

	/**
	 * A new caller is made for every request and set back to null once its response is handled.
	 * getPersonInfoCallId holds the id returned by callOAService so that callFinish can match the
	 * response to this request.
	 */
	private PPtakeCallService getPersonInfoCaller = null;
	private int getPersonInfoCallId = 0;
	/**
	 * Null until a response with status 1 arrives; the click listener checks it before any branch
	 * that reads from it.
	 */
	private PersonInfoBean personInfoBean = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.activity_personalcenter);
		setTitle("个人中心");

		initPersonalCenterActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Hides the cart badge until the fresh response decides whether to show a count.
		setTrolleyCountViewVisibility(false);
		// The summary is fetched on every resume, not only once, so the counts and phone state
		// reflect changes made on the screens this one opens.
		getPersonInfo();
	}

	@Override
	public void backToParent(View view) {

		finish();
	}

	private void initPersonalCenterActivity() {

		setBackRelativeLayoutVisibility(true);
		setTrolleyRelativeLayoutVisibility(true);

		userPhotoImageView = (ImageView) findViewById(R.id.imageView_activityPersonalCenter_userinfo);
		fukuanRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_activityPersonalCenter_fukuanCount);
		fahuoRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_activityPersonalCenter_fahuoCount);
		shouhuoRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_activityPersonalCenter_shouhuoCount);
		settingLinearLayout = (LinearLayout) findViewById(R.id.linearLayout_activityPersonalCenter_setting);
		passwordRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_activityPersonalCenter_password);
		phoneRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_activityPersonalCenter_phone);

		userInfoTextView = (TextView) findViewById(R.id.textView_activityPersonalCenter_userinfo);
		fukuanTextView = (TextView) findViewById(R.id.textView_activityPersonalCenter_fukuanCount);
		fahuoTextView = (TextView) findViewById(R.id.textView_activityPersonalCenter_fahuoCount);
		shouhuoTextView = (TextView) findViewById(R.id.textView_activityPersonalCenter_shouhuoCount);
		quanImageView = (ImageView) findViewById(R.id.imageView_activityPersonalCenter_quan);

		fukuanButton = (Button) findViewById(R.id.button_activityPersonalCenter_fukuan);
		fukuanButton.setOnClickListener(personalCenterClickListener);
		fahuoButton = (Button) findViewById(R.id.button_activityPersonalCenter_fahuo);
		fahuoButton.setOnClickListener(personalCenterClickListener);
		shouhuoButton = (Button) findViewById(R.id.button_activityPersonalCenter_shouhuo);
		shouhuoButton.setOnClickListener(personalCenterClickListener);
		myOrderButton = (Button) findViewById(R.id.button_activityPersonalCenter_myOrder);
		myOrderButton.setOnClickListener(personalCenterClickListener);
		addrButton = (Button) findViewById(R.id.button_activityPersonalCenter_addr);
		addrButton.setOnClickListener(personalCenterClickListener);
		quanButton = (Button) findViewById(R.id.button_activityPersonalCenter_quan);
		quanButton.setOnClickListener(personalCenterClickListener);
		settingButton = (Button) findViewById(R.id.button_activityPersonalCenter_setting);
		settingButton.setOnClickListener(personalCenterClickListener);
		passwordButton = (Button) findViewById(R.id.button_activityPersonalCenter_password);
		passwordButton.setOnClickListener(personalCenterClickListener);
		phoneButton = (Button) findViewById(R.id.button_activityPersonalCenter_phone);
		phoneButton.setOnClickListener(personalCenterClickListener);
		aboutButton = (Button) findViewById(R.id.button_activityPersonalCenter_about);
		aboutButton.setOnClickListener(personalCenterClickListener);
		disclaimerButton = (Button) findViewById(R.id.button_activityPersonalCenter_disclaimer);
		disclaimerButton.setOnClickListener(personalCenterClickListener);
		clearButton = (Button) findViewById(R.id.button_activityPersonalCenter_clear);
		clearButton.setOnClickListener(personalCenterClickListener);
		serviceButton = (Button) findViewById(R.id.button_activityPersonalCenter_service);
		serviceButton.setOnClickListener(personalCenterClickListener);
		exitButton = (Button) findViewById(R.id.button_activityPersonalCenter_exit);
		exitButton.setOnClickListener(personalCenterClickListener);
	}

	private void getPersonInfo() {

		// The dialog is dismissed in callFinish, whatever the outcome.
		showProgressDialog();

		getPersonInfoCaller = new PPtakeCallService(this);

		JSONObject personInfoObject = new JSONObject();

		try {
			// A JSONException here is only logged, and the request is still sent with whatever
			// fields were added.
			personInfoObject.put("UserID", Global.userInfo.get("UserID"));
			personInfoObject.put("Pfor", Global.SDK_FOR);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("getPersonInfo", personInfoObject.toString());
		getPersonInfoCallId = getPersonInfoCaller.callOAService("",
				"GetPersonInfoReq", personInfoObject);
	}

	private void refreshPersonInfo(JSONObject json) {

		PPtakeLog.e(TAG, "refreshPersonInfo : " + json);
		personInfoBean = new PersonInfoBean(json);

		String userName = personInfoBean.getUsername();
		// Names longer than 20 characters are cut. A 25-character name shows its first 20
		// characters followed by three dots, while a name of exactly 20 is left whole.
		if (userName.length() > 20) {
			userName = userName.substring(0, 20) + "...";
		}

		userInfoTextView.setText(userName);

		// The phone row appears only when the flag is exactly 1; any other value hides it.
		if (personInfoBean.getIsphone() == 1) {
			phoneRelativeLayout.setVisibility(View.VISIBLE);
		} else {
			phoneRelativeLayout.setVisibility(View.GONE);
		}

		// Only the login type "pptake" keeps the password row. The network photo is loaded only
		// for other types, so pptake accounts keep whatever image the layout already shows.
		if (personInfoBean.getLogintype().equals("pptake")) {
			passwordRelativeLayout.setVisibility(View.VISIBLE);
		} else {
			// Third-party login: no password to change, show the account's photo instead
			passwordRelativeLayout.setVisibility(View.GONE);
			try {
				String url = Global.userInfo.getString("UserPhoto");
				// The image arrives through a callback; a null bitmap leaves the current image in
				// place.
				NativeImageLoader.getInstance().loadNetworkImage(url,
						new NativeImageLoader.NativeImageCallBack() {
							@Override
							public void onImageLoader(Bitmap bitmap, String path) {
								if (bitmap != null) {
									userPhotoImageView
											.setImageBitmap(createCircleImage(bitmap));
								}
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Zero hides the cart badge; any other value is shown as text.
		if (personInfoBean.getCartnum() != 0) {
			setTrolleyCountViewVisibility(true);
			refreshTrolleyTextViewContent(personInfoBean.getCartnum() + "");
		} else {
			setTrolleyCountViewVisibility(false);
		}

		// The coupon count only switches the background drawable; the number itself is not
		// displayed.
		if (personInfoBean.getCardnum() != 0) {
			quanImageView.setBackgroundResource(R.drawable.personal_quan_enable);
		} else {
			quanImageView
					.setBackgroundResource(R.drawable.personal_quan_unable);
		}

		// The three order badges follow the same rule: hidden at zero, otherwise showing the count
		// as text.
		if (personInfoBean.getWaitpay() != 0) {
			fukuanRelativeLayout.setVisibility(View.VISIBLE);
			fukuanTextView.setText(personInfoBean.getWaitpay() + "");
		} else {
			fukuanRelativeLayout.setVisibility(View.GONE);
		}
		if (personInfoBean.getWaitreceive() != 0) {
			shouhuoRelativeLayout.setVisibility(View.VISIBLE);
			shouhuoTextView.setText(personInfoBean.getWaitreceive() + "");
		} else {
			shouhuoRelativeLayout.setVisibility(View.GONE);
		}

		if (personInfoBean.getWaitsend() != 0) {
			fahuoRelativeLayout.setVisibility(View.VISIBLE);
			fahuoTextView.setText(personInfoBean.getWaitsend() + "");
		} else {
			fahuoRelativeLayout.setVisibility(View.GONE);
		}
	}

	/** Crops the bitmap to a circle sized by its width. */
	private Bitmap createCircleImage(Bitmap source) {

		Log.e(TAG, "createCircleImage");
		Log.e(TAG, source.getWidth() + "-" + source.getHeight());
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Width alone sets the square output. A 100x150 source gives a 100x100 target, and the
		// bottom 50 rows of the source fall outside it; a source shorter than it is wide leaves
		// the lower part of the circle transparent.
		int size = source.getWidth();
		Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		// The circle is drawn first, in the default paint mode, so that its opaque pixels act as a
		// mask for the next draw.
		canvas.drawCircle(size / 2, size / 2, size / 2, paint);

		// SRC_IN keeps source pixels only where the circle was drawn, so everything outside the
		// circle stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);
		Log.e(TAG, target.getWidth() + "-" + target.getHeight());
		return target;
	}

	private View.OnClickListener personalCenterClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int clickID = v.getId();
			// The three order shortcuts open the same list screen and differ only in the orderType
			// extra, "1", "2" or "3"; the full order button passes no extra.
			if (clickID == R.id.button_activityPersonalCenter_fukuan) {
				Intent fukuanIntent = new Intent(PersonalCenterActivity.this,
						MyOrderListActivity.class);
				fukuanIntent.putExtra("orderType", "1");
				startActivity(fukuanIntent);
			} else if (clickID == R.id.button_activityPersonalCenter_fahuo) {
				Intent fahuoIntent = new Intent(PersonalCenterActivity.this,
						MyOrderListActivity.class);
				fahuoIntent.putExtra("orderType", "2");
				startActivity(fahuoIntent);
			} else if (clickID == R.id.button_activityPersonalCenter_shouhuo) {
				Intent shouhuoIntent = new Intent(PersonalCenterActivity.this,
						MyOrderListActivity.class);
				shouhuoIntent.putExtra("orderType", "3");
				startActivity(shouhuoIntent);
			} else if (clickID == R.id.button_activityPersonalCenter_myOrder) {
				Intent myOrderIntent = new Intent(PersonalCenterActivity.this,
						MyOrderListActivity.class);
				startActivity(myOrderIntent);
			} else if (clickID == R.id.button_activityPersonalCenter_addr) {
				Intent addrIntent = new Intent(PersonalCenterActivity.this,
						ManageAddrActivity.class);
				startActivity(addrIntent);
			} else if (clickID == R.id.button_activityPersonalCenter_quan) {
				Intent quanIntent = new Intent(PersonalCenterActivity.this,
						MyCouponAcitiviy.class);
				startActivity(quanIntent);
			} else if (clickID == R.id.button_activityPersonalCenter_setting) {
				// Toggles the settings panel. Only GONE counts as hidden, so an INVISIBLE panel is
				// treated as shown and becomes GONE on the next press.
				if (settingLinearLayout.getVisibility() == View.GONE) {
					settingLinearLayout.setVisibility(View.VISIBLE);
				} else {
					settingLinearLayout.setVisibility(View.GONE);
				}
			} else if (clickID == R.id.button_activityPersonalCenter_password) {
				Intent password = new Intent(PersonalCenterActivity.this,
						ModifyPasswordActivity.class);
				startActivity(password);
			} else if (personInfoBean == null && (clickID == R.id.button_activityPersonalCenter_phone
					|| clickID == R.id.button_activityPersonalCenter_about
					|| clickID == R.id.button_activityPersonalCenter_disclaimer)) {
				// These need the account summary, which has not arrived; the next resume asks again.
			} else if (clickID == R.id.button_activityPersonalCenter_phone) {
				// An empty phone number opens the bind screen in bind mode; otherwise the number
				// is passed to the phone screen, which offers change and unbind.
				if (personInfoBean.getPhoneno().equals("")) {
					Intent bind = new Intent(PersonalCenterActivity.this,
							BindPhoneActivity.class);
					bind.putExtra("BindType", "bind");
					startActivity(bind);
				} else {
					Intent phone = new Intent(PersonalCenterActivity.this,
							PhoneActivity.class);
					phone.putExtra("phoneNo", personInfoBean.getPhoneno());
					startActivity(phone);
				}
			} else if (clickID == R.id.button_activityPersonalCenter_about) {
				Intent intent = new Intent(PersonalCenterActivity.this,
						ProductInfoActivity.class);
				intent.putExtra("productTitle", "关于我们");
				// The page address comes from the server response, so the about and disclaimer
				// pages show whatever the last successful fetch returned.
				intent.putExtra("productUrl", personInfoBean.getAboutus());
				startActivity(intent);
			} else if (clickID == R.id.button_activityPersonalCenter_disclaimer) {
				Intent intent = new Intent(PersonalCenterActivity.this,
						ProductInfoActivity.class);
				intent.putExtra("productTitle", "免责声明");
				intent.putExtra("productUrl", personInfoBean.getRelief());
				startActivity(intent);
			} else if (clickID == R.id.button_activityPersonalCenter_clear) {
				PPtakeManager.getInstance().clearCache(PersonalCenterActivity.this);
				showSingleButtonMessageAlert("提示", "清空成功", "确定");
			} else if (clickID == R.id.button_activityPersonalCenter_service) {
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// Android allows only when the app holds the call-phone permission.
				Intent intent = new Intent(
						android.content.Intent.ACTION_CALL, Uri.parse("tel:"
								+ Global.serviceNum));
				startActivity(intent);
			} else if (clickID == R.id.button_activityPersonalCenter_exit) {
				// Logout passes an empty login type when no summary was loaded. The global user
				// info is cleared after the logout call, and then this screen closes.
				SDKTools.logoutSystem(PersonalCenterActivity.this,personInfoBean == null ? "" : personInfoBean.getLogintype());
				Global.userInfo = null;
				finish();
			}
		}
	};

	@Override
	public void callFinish(CallService.CallData callData) {

		// The progress dialog is dismissed for any finished call, before the id check.
		dismissProgressDialog();
		// A response with any other id is ignored, apart from closing the dialog.
		if (getPersonInfoCallId == callData.id) {
			getPersonInfoCaller = null;
			// Only HTTP 200 is parsed. Status 1 refreshes the screen, any other status shows the
			// server's error message, and a non-200 code shows the network error toast.
			if (callData.responseCode == 200) {
				GetPersonInfoResponseBean personInfo = new GetPersonInfoResponseBean(
						new String(callData.responseBody));
				if (personInfo.status == 1) {
					refreshPersonInfo(personInfo.personInfo);
				} else {
					showSingleButtonMessageAlert("提示", personInfo.errorMsg, "确定");
				}
			} else {
				showNetErrorToast();
			}
		}
	}
}
