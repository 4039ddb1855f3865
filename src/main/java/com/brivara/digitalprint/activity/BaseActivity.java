/*
 * Shared base for the app's screens. It installs a common title-bar layout and lets subclasses
 * drop their own layout into its content frame and show, hide or relabel the bar's left text,
 * back, cart, settings and right-side controls. It also offers dialogs, toasts and a counted
 * progress spinner. Cart and settings clicks check Global.userInfo and, when it is absent, start
 * the SDK login, then continue to the chosen screen in loginListener. Outside PPTAKE mode the
 * settings button toggles a lazily built popup of order, coupon, address, service and cache
 * actions, and callFinish balances the spinner count and updates the coupon badge from the
 * GetCouponNumReq reply.
 */
package com.brivara.digitalprint.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.addr.ManageAddrActivity;
import com.brivara.digitalprint.activity.order.MyOrderListActivity;
import com.brivara.digitalprint.activity.personal.MyCouponAcitiviy;
import com.brivara.digitalprint.activity.personal.PersonalCenterActivity;
import com.brivara.digitalprint.activity.shopping.ShoppingCartActivity;
import com.brivara.digitalprint.bean.response.CouponNumResponseBean;
import com.brivara.digitalprint.interfaces.OnLoginListener;
import com.brivara.digitalprint.manager.PPtakeManager;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.utils.SDKTools;
import com.brivara.digitalprint.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every subclass shares one title bar whose views are looked up in onCreate, so the setters below
 * work only after super.onCreate has run.
 */
public abstract class BaseActivity extends Activity implements
		CallService.CallServiceListener {
	public static final String TAG = BaseActivity.class.getSimpleName();

	/**
	 * Values of startLoginType that tell loginListener which screen to open once login finishes.
	 */
	public static final String LOGIN_SHOPPING = "shopping";
	public static final String LOGIN_PERSONAL = "personal";

	/**
	 * Sent as Message.what to the Handler given to showDoubleButtonMessageAlert, one value per
	 * button.
	 */
	public static final int USER_POSITIVE = 11110001;
	public static final int USER_NEGATIVE = 11110002;

	private TextView titleTextView = null;

	private RelativeLayout leftTextRelativeLayout = null;
	private TextView leftTextView = null;

	private RelativeLayout backRelativeLayout = null;
	private Button backButton = null;

	private RelativeLayout trolleyRelativeLayout = null;
	private RelativeLayout trolleyCountRelativeLayout = null;
	private TextView trolleyTextView = null;
	private Button trolleyButton = null;

	private RelativeLayout settingRelativeLayout = null;
	private Button settingButton = null;

	private RelativeLayout rightTextRelativeLayout = null;
	private RelativeLayout rightImageRelativeLayout = null;
	private TextView rightTextView = null;
	private Button rightImageBtn = null;

	/**
	 * Built by initPopWindow, which runs only outside PPTAKE mode, so it can stay null and the
	 * popup helpers check for that.
	 */
	private PopupWindow settingPopWindow = null;
	private Button orderBtn;
	private Button addrBtn;
	private Button serviceBtn;
	private Button couponBtn;
	private Button clearBtn;

	/**
	 * Screen size in pixels, read once in onCreate and not refreshed afterwards.
	 */
	private int width = 0;
	private int height = 0;

	private ProgressDialog progressDialog = null;
	/**
	 * Number of showProgressDialog calls not yet matched by dismissProgressDialog; the spinner
	 * hides only when it falls to zero or below.
	 */
	private int callerCount = 0;
	
	/**
	 * Stays empty until a login is started from the cart or settings button.
	 */
	private String startLoginType = "";
	
	private PPtakeCallService couponNumCaller = null;
	/**
	 * Id returned by callOAService for the pending coupon request; callFinish compares it with
	 * each result to pick out the coupon reply from other calls.
	 */
	private int couponNumCallId = 0;
	
	private RelativeLayout couponRelativeLayout = null;
	private TextView couponTextView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the app manager; onDestroy undoes this with finishActivity.
		PPtakeManager.getAppManager().addActivity(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The base layout is set here, so a subclass adds its content through setView; calling
		// setContentView again would replace the title bar.
		setContentView(R.layout.activity_base);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		width = dm.widthPixels;
		height = dm.heightPixels;

		leftTextRelativeLayout = (RelativeLayout) findViewById(R.id.relativelayout_activityBase_leftText);
		leftTextView = (TextView) findViewById(R.id.textView_activityBase_leftText);

		backRelativeLayout = (RelativeLayout) findViewById(R.id.relativelayout_activityBase_back);
		backButton = (Button) findViewById(R.id.button_activityBase_backBtn);

		trolleyRelativeLayout = (RelativeLayout) findViewById(R.id.relativelayout_activityBase_trolley);
		trolleyCountRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_activityBase_trolleyCount);
		trolleyTextView = (TextView) findViewById(R.id.textView_activityBase_trolleyCount);
		trolleyButton = (Button) findViewById(R.id.button_activityBase_trolleyBtn);
		trolleyButton.setOnClickListener(baseClickListener);

		settingRelativeLayout = (RelativeLayout) findViewById(R.id.relativelayout_activityBase_setting);
		settingButton = (Button) findViewById(R.id.button_activityBase_settingBtn);
		settingButton.setOnClickListener(baseClickListener);

		rightTextRelativeLayout = (RelativeLayout) findViewById(R.id.relativelayout_activityBase_rightText);
		rightTextView = (TextView) findViewById(R.id.textView_activityBase_rightText);

		rightImageRelativeLayout = (RelativeLayout) findViewById(R.id.relativelayout_activityBase_rightImage);
		rightImageBtn = (Button) findViewById(R.id.button_activityBase_rightImageBtn);

		titleTextView = (TextView) findViewById(R.id.textView_activityBase_title);
		// Global.SDK_FOR picks the title colours: WO_YUN gets one colour and every other value
		// gets the other.
		if (Global.SDK_FOR.equals(Global.WO_YUN)) {
			titleTextView.setTextColor(getResources().getColor(
					R.color.woyun_title_text));
			rightTextView.setTextColor(getResources().getColor(
					R.color.woyun_title_text));
			leftTextView.setTextColor(getResources().getColor(
					R.color.woyun_title_text));
		} else {
			titleTextView.setTextColor(getResources().getColor(
					R.color.baidu_title_text));
			rightTextView.setTextColor(getResources().getColor(
					R.color.baidu_title_text));
			leftTextView.setTextColor(getResources().getColor(
					R.color.baidu_title_text));
		}
	}

	@Override
	protected void onDestroy() {
		// The spinner and the settings popup close with the screen.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (settingPopWindow != null) {
			settingPopWindow.dismiss();
		}
		// Removes this screen from the manager only after its dialogs are closed, balancing
		// addActivity in onCreate.
		PPtakeManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}

	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	/**
	 * Looks up the platform's status_bar_height dimen id by reflection on the internal R$dimen
	 * class and converts it to pixels; returns -1 if any step throws, for example when the class
	 * or field is absent.
	 */
	public int getStatusHeight() {
		int statusHeight = -1;
		try {
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int resourceId = Integer
					.parseInt(clazz.getField("status_bar_height").get(object)
							.toString());
			statusHeight = getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusHeight;
	}

	/**
	 * Inflates the layout into the base frame and attaches it there; when a root is given, inflate
	 * returns that frame rather than the new child, so callers find their views through the
	 * returned frame.
	 */
	protected View setView(int resourceId) {
		LayoutInflater inflater = LayoutInflater.from(this);
		FrameLayout layout = (FrameLayout) findViewById(R.id.frameLayout_activityBase_contentView);
		return inflater.inflate(resourceId, layout);
	}

	protected void setTitle(String title) {
		titleTextView.setText(title);
	}

	protected void setLeftTextRelativeLayoutVisibility(boolean visibile) {
		if (visibile) {
			leftTextRelativeLayout.setVisibility(View.VISIBLE);
		} else {
			leftTextRelativeLayout.setVisibility(View.GONE);
		}
	}

	protected void setLeftTextBtncontent(String content) {
		leftTextView.setText(content);
	}

	protected void setBackRelativeLayoutVisibility(boolean visibile) {
		if (visibile) {
			backRelativeLayout.setVisibility(View.VISIBLE);
		} else {
			backRelativeLayout.setVisibility(View.GONE);
		}
	}

	protected void setBackButtonResource(int backgroundID) {
		backButton.setBackgroundResource(backgroundID);
	}

	protected void setTrolleyRelativeLayoutVisibility(boolean visibile) {
		if (visibile) {
			trolleyRelativeLayout.setVisibility(View.VISIBLE);
		} else {
			trolleyRelativeLayout.setVisibility(View.GONE);
		}
	}

	protected void setTrolleyCountViewVisibility(boolean visible) {
		if (visible) {
			trolleyCountRelativeLayout.setVisibility(View.VISIBLE);
		} else {
			trolleyCountRelativeLayout.setVisibility(View.GONE);
		}
	}

	protected void refreshTrolleyTextViewContent(String content) {
		trolleyTextView.setText(content);
	}

	/**
	 * Making the settings area visible also builds the popup outside PPTAKE mode; this is what
	 * readies the badge views that setSettingButtonResource(JSONObject) later writes to.
	 */
	protected void setSettingRelativeLayoutVisibility(boolean visible) {
		if (visible) {
			settingRelativeLayout.setVisibility(View.VISIBLE);
			if (!Global.SDK_FOR.equals(Global.PPTAKE)) {
				initPopWindow();
			}
		} else {
			settingRelativeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads CouponNum as a string, and any value other than "0" shows the marked icon: "3" sets
	 * navigation_setting_have and a popup badge of 3. A missing key throws JSONException before
	 * anything is set, so the icon and the badge stay as they were.
	 */
	protected void setSettingButtonResource(JSONObject object) {
		Log.e(TAG, "setSettingButtonResource : " + object.toString());
		try {
			String couponNum = object.getString("CouponNum");
			if (!couponNum.equals("0")) {
				settingButton.setBackgroundResource(R.drawable.navigation_setting_have);
			} else {
				settingButton.setBackgroundResource(R.drawable.navigation_setting);
			}
			// Outside PPTAKE mode the popup badge is updated too, which requires initPopWindow to
			// have run first.
			if (!Global.SDK_FOR.equals(Global.PPTAKE)) {
				refreshPopWindowCoupon(couponNum);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void setSettingButtonResource(int backgroundID) {
		settingButton.setBackgroundResource(backgroundID);
	}

	protected void setRightTextRelativeLayoutVisibility(boolean visibile) {
		if (visibile) {
			rightTextRelativeLayout.setVisibility(View.VISIBLE);
		} else {
			rightTextRelativeLayout.setVisibility(View.GONE);
		}
	}

	protected void setRightTextContent(String content) {
		rightTextView.setText(content);
	}

	protected void setRightImageRelativeLayoutVisibility(boolean visibile) {
		if (visibile) {
			rightImageRelativeLayout.setVisibility(View.VISIBLE);
		} else {
			rightImageRelativeLayout.setVisibility(View.GONE);
		}
	}

	protected void setRightImageResource(int backgroundID) {
		rightImageBtn.setBackgroundResource(backgroundID);
	}

	/**
	 * Does nothing in this class; being public with one View argument, it has the shape Android
	 * needs for a layout onClick handler.
	 */
	public void leftTextBtnClick(View view) {
	}

	public void backToParent(View view) {
	}

	public void rightTextBtnClick(View view) {
	}

	public void rightImageBtnClick(View view) {
	}

	/**
	 * Runs when SDK login reports success. It stores the user JSON in Global.userInfo, then opens
	 * the cart or the personal center according to startLoginType, and any other value opens
	 * nothing. Unparsable user info throws before the assignment, so Global.userInfo keeps its old
	 * value.
	 */
	private OnLoginListener loginListener = new OnLoginListener() {

		@Override
		public void loginComplete(String userInfo) {
			Log.e(TAG, "loginListener : " + userInfo);
			try {
				Global.userInfo = new JSONObject(userInfo);
				
				if(startLoginType.equals(LOGIN_SHOPPING)) {
					startShoppingActivity();
				} else if(startLoginType.equals(LOGIN_PERSONAL)) {
					startPersonalActivity();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * One listener serves both the title-bar buttons and the popup buttons, dispatching on the
	 * view id.
	 */
	private View.OnClickListener baseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int clickID = v.getId();
			// Cart opens directly when logged in; otherwise login starts and LOGIN_SHOPPING is
			// recorded so loginListener can continue to the cart.
			if (clickID == R.id.button_activityBase_trolleyBtn) {
				if (Global.userInfo != null) {
					startShoppingActivity();
				} else {
					SDKTools.setOnLoginListener(loginListener);
					SDKTools.loginToSystem(BaseActivity.this);
					startLoginType = LOGIN_SHOPPING;
				}
			} else if (clickID == R.id.button_activityBase_settingBtn) {
				// In PPTAKE mode the settings button leads to the personal center through the same
				// login check; in other modes it opens or closes the popup.
				if (Global.SDK_FOR.equals(Global.PPTAKE)) {
					if (Global.userInfo != null) {
						startPersonalActivity();
					} else {
						SDKTools.setOnLoginListener(loginListener);
						SDKTools.loginToSystem(BaseActivity.this);
						startLoginType = LOGIN_PERSONAL;
					}
				} else {
					if (isShowPopwindow()) {
						dismissPopWindow();
					} else {
						showPopWindow(v);
					}
				}
			} else if (clickID == R.id.button_PopWindow_order) {
				// Each popup action does its work and then closes the popup.
				Intent orderIntent = new Intent(BaseActivity.this,
						MyOrderListActivity.class);
				startActivity(orderIntent);
				dismissPopWindow();
			} else if (clickID == R.id.button_PopWindow_coupon) {
				Intent quanIntent = new Intent(BaseActivity.this,
						MyCouponAcitiviy.class);
				startActivity(quanIntent);
				dismissPopWindow();
			} else if (clickID == R.id.button_PopWindow_addr) {
				Intent addrIntent = new Intent(BaseActivity.this,
						ManageAddrActivity.class);
				startActivity(addrIntent);
				dismissPopWindow();
			} else if (clickID == R.id.button_PopWindow_clear) {
				// Clears the cache through the manager, closes the popup and confirms with an
				// alert.
				PPtakeManager.getInstance().clearCache(BaseActivity.this);
				dismissPopWindow();
				showSingleButtonMessageAlert("提示", "清空成功", "确定");
			} else if (clickID == R.id.button_PopWindow_service) {
				// ACTION_CALL places the call to the service number directly instead of opening
				// the dialer, which needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + Global.serviceNum));
				startActivity(intent);
				dismissPopWindow();
			}
		}
	};

	private void startShoppingActivity() {
		Intent shopping = new Intent(BaseActivity.this,
				ShoppingCartActivity.class);
		startActivity(shopping);
	}

	private void startPersonalActivity() {
		Intent personal = new Intent(BaseActivity.this,
				PersonalCenterActivity.class);
		startActivity(personal);
	}
	
	/**
	 * Requests the coupon count only when a user is logged in with a non-empty UserID; otherwise
	 * it returns without showing the spinner. The spinner shown here is dismissed in callFinish
	 * when the reply arrives.
	 */
	protected void getCouponNum() {
		Log.e(TAG, "getCouponNum");
		if (Global.userInfo == null || Global.userInfo.opt("UserID").equals("")) {
			return;
		}
		showProgressDialog();
		couponNumCaller = new PPtakeCallService(this);
		JSONObject couponNumObject = new JSONObject();
		try {
			couponNumObject.put("UserID", Global.userInfo.get("UserID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		couponNumCallId = couponNumCaller.callOAService("",
				"GetCouponNumReq", couponNumObject);
		Log.e(TAG, couponNumObject.toString());
	}

	private boolean isShowPopwindow() {
		if (settingPopWindow == null || !settingPopWindow.isShowing()) {
			return false;
		}
		return true;
	}

	private void initPopWindow() {
		// Builds the popup only on the first call and reuses it afterwards; the true argument
		// makes it focusable so it takes touches and keys while open.
		if (settingPopWindow == null) {
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.popwindow_setting, null);
			settingPopWindow = new PopupWindow(contentView,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// Gives the popup an empty background; on older platform releases a PopupWindow
			// without one does not close on an outside touch or the back key.
			settingPopWindow.setBackgroundDrawable(new BitmapDrawable());

			orderBtn = (Button) contentView
					.findViewById(R.id.button_PopWindow_order);
			orderBtn.setOnClickListener(baseClickListener);
			addrBtn = (Button) contentView
					.findViewById(R.id.button_PopWindow_addr);
			addrBtn.setOnClickListener(baseClickListener);
			serviceBtn = (Button) contentView
					.findViewById(R.id.button_PopWindow_service);
			serviceBtn.setOnClickListener(baseClickListener);
			couponBtn = (Button) contentView
					.findViewById(R.id.button_PopWindow_coupon);
			couponBtn.setOnClickListener(baseClickListener);
			clearBtn = (Button) contentView
					.findViewById(R.id.button_PopWindow_clear);
			clearBtn.setOnClickListener(baseClickListener);
			
			couponRelativeLayout = (RelativeLayout) contentView.findViewById(R.id.relativeLayout_PopWindow_couponCount);
			couponTextView = (TextView) contentView.findViewById(R.id.textView_PopWindow_couponCount);
		}
	}
	
	/**
	 * Shows the badge with the count for any value other than "0" and hides it for "0"; assumes
	 * initPopWindow has already set the badge views.
	 */
	private void refreshPopWindowCoupon(String couponNum) {
		if (!couponNum.equals("0")) {
			couponRelativeLayout.setVisibility(View.VISIBLE);
			couponTextView.setText(couponNum);
		} else {
			couponRelativeLayout.setVisibility(View.GONE);
		}
	}

	private void showPopWindow(View view) {
		// Drops the popup below the anchor view; does nothing if the popup is not built or is
		// already open.
		if (settingPopWindow != null && !settingPopWindow.isShowing()) {
			settingPopWindow.showAsDropDown(view);
		}
	}

	private void dismissPopWindow() {
		if (settingPopWindow != null && settingPopWindow.isShowing()) {
			settingPopWindow.dismiss();
		}
	}

	@SuppressLint("InlinedApi")
	public void showProgressDialog() {
		// The dialog is created once and reused; it is not cancelable, so the back key does not
		// close it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("请稍后...");
			progressDialog.setCancelable(false);
		}

		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		// Counts every call, even when the dialog is already showing, so overlapping requests keep
		// it up. With two requests the count is 2; the first dismiss leaves 1 and the spinner
		// stays, and the second reaches 0 and hides it.
		callerCount++;
		Log.e("progress show num", "num : " + callerCount);
	}

	public void dismissProgressDialog() {
		callerCount--;
		Log.e("progress dismiss num", "num : " + callerCount);
		if (callerCount <= 0 && progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * A back key-down on the progress dialog clicks the title back button; returning false passes
	 * the key on to the dialog, which, being non-cancelable, stays open.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				backButton.performClick();
			}
			return false;
		}
	};

	public void setOnKeyListenerOnProgressDialog() {
		// Has an effect only after showProgressDialog has created the dialog.
		if (progressDialog != null) {
			progressDialog.setOnKeyListener(onKeyListener);
		}
	}

	public void showSingleButtonMessageAlert(String title, String msg,
			String positive) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(positive,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * The handler must not be null: each button closes the dialog and sends the handler a new
	 * Message whose what is USER_POSITIVE or USER_NEGATIVE.
	 */
	public void showDoubleButtonMessageAlert(String title, String msg,
			String positive, String negative, final Handler handler) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(positive,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Message msg = new Message();
						msg.what = USER_POSITIVE;
						handler.sendMessage(msg);
					}
				});
		builder.setNegativeButton(negative,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Message msg = new Message();
						msg.what = USER_NEGATIVE;
						handler.sendMessage(msg);
					}
				});
		builder.show();
	}

	public void toast(String text) {
		// Short toast centred on the screen, built on the application context rather than this
		// activity.
		Toast toast = Toast.makeText(getApplicationContext(), text,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 自定义toast
	 */
	public void showNetErrorToast() {
		Toast toast = Toast.makeText(getApplicationContext(), "",
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		// Text toasts carry no view from targetSdk 30 on, so the layout that holds the image is
		// made here.
		LinearLayout toastLayout = new LinearLayout(getApplicationContext());
		toast.setView(toastLayout);
		toastLayout.setOrientation(LinearLayout.HORIZONTAL);
		toastLayout.setGravity(Gravity.CENTER_VERTICAL);
		// Colour 0 is fully transparent, so only the image shows.
		toastLayout.setBackgroundColor(0);

		// The image size comes from the neterror dimens, cut to whole pixels by the int cast.
		ImageView imageView = new ImageView(getApplicationContext());
		imageView
				.setLayoutParams(new ViewGroup.LayoutParams(
						(int) getResources()
								.getDimension(
										R.dimen.neterror_background_width),
						(int) getResources().getDimension(
								R.dimen.neterror_background_height)));
		imageView.setImageResource(R.drawable.neterror);
		toastLayout.addView(imageView);
		toast.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 与标题栏返回按钮相同，且只做这些：按键被消费，平台的返回不再跟着执行
			backButton.performClick();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void callFinish(CallService.CallData callData) {
		// Every finished call that reaches this method lowers the spinner count, whether or not it
		// is the coupon request.
		dismissProgressDialog();
		// Only the coupon reply is handled further, and its caller is released once it answers.
		if (couponNumCallId == callData.id) {
			couponNumCaller = null;
			// Any HTTP code other than 200 shows the image toast. A 200 reply is parsed: a status
			// other than 1 shows its errorMsg in an alert, while 1 passes the count on to
			// setSettingButtonResource.
			if (callData.responseCode != 200) {
				showNetErrorToast();
			} else {
				CouponNumResponseBean coupon = new CouponNumResponseBean(new String(
						callData.responseBody));
				if (coupon.status != 1) {
					showSingleButtonMessageAlert("提示", coupon.errorMsg, "确定");
				} else {
					setSettingButtonResource(coupon.couponNum);
				}
			}
		}
	}
}
