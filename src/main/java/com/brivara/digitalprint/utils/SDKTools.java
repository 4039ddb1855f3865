/*
 * Links the SDK to the host app's screens. It starts the login, payment and image-picker
 * activities and holds static listeners that those screens call back through loginComplete,
 * payComplete and getOnSelectedListener. A listener must be set before its screen reports back, or
 * the result is dropped. Each setter replaces the previous listener, so each flow has one receiver
 * at a time, shared across the whole process.
 */
package com.brivara.digitalprint.utils;

import android.app.Activity;
import android.content.Intent;

import com.brivara.digitalprint.interfaces.OnLoginListener;
import com.brivara.digitalprint.interfaces.OnPayListener;
import com.brivara.digitalprint.interfaces.OnSelectedImagesListener;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprintpptake.ImageSelectActivity;
import com.brivara.digitalprintpptake.LoginActivity;
import com.brivara.digitalprintpptake.alipay.OrderPayActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

/**
 * 宿主桥接：登录、支付、选图由宿主应用（此处为独立应用 pptake）提供，结果经监听器交回 SDK。
 */
public class SDKTools {

	private static OnLoginListener onLoginListener = null;
	private static OnPayListener onPayListener = null;
	private static OnSelectedImagesListener onSelectedListener = null;

	/* ---------------- 登录 ---------------- */

	public static void setOnLoginListener(OnLoginListener listener) {
		onLoginListener = listener;
	}

	/** Opens the login screen; on success it calls {@link #loginComplete(String)}. */
	public static void loginToSystem(Activity activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
	}

	/** Called by the login screen with the UserInfo JSON text of the signed-in account. */
	public static void loginComplete(String userInfo) {
		// When no listener is set, the login result is dropped without notice.
		if (onLoginListener != null) {
			onLoginListener.loginComplete(userInfo);
		}
	}

	/** Forgets the signed-in account. loginType ("pptake" or a third party) needs no extra step here. */
	public static void logoutSystem(Activity activity, String loginType) {
		Global.userInfo = null;
	}

	/* ---------------- 支付 ---------------- */

	public static void setOnPayListener(OnPayListener listener) {
		onPayListener = listener;
	}

	/**
	 * Opens the pay screen. The map's total_pay is in fen ("2050"); the screen gets yuan ("20.50").
	 */
	public static void payForPPTakeProduct(Activity activity, Map<Object, Object> productInfo) {
		Intent intent = new Intent(activity, OrderPayActivity.class);
		// total_pay may be a String or a number; either is read through toString. A missing
		// print_no or accept_phone becomes "".
		intent.putExtra("money", fenToYuan(productInfo.get("total_pay")));
		intent.putExtra("print_no", valueOf(productInfo.get("print_no")));
		intent.putExtra("accept_phone", valueOf(productInfo.get("accept_phone")));
		activity.startActivity(intent);
	}

	/** Hands the pay result ("statecode={..};order_no={..};notify={..};") to the pay listener. */
	public static void payComplete(String result) {
		if (onPayListener != null) {
			onPayListener.payComplete(result);
		}
	}

	private static String fenToYuan(Object fen) {
		// Examples: "2050" gives "20.50", "5" gives "0.05", "2050.7" gives "20.51", and null or
		// blank gives "0.00". Text that BigDecimal cannot parse throws NumberFormatException out
		// of payForPPTakeProduct.
		String text = valueOf(fen).trim();
		if (text.equals("")) {
			text = "0";
		}
		return new BigDecimal(text).movePointLeft(2).setScale(2, RoundingMode.HALF_UP)
				.toPlainString();
	}

	private static String valueOf(Object value) {
		// Turns null into "", so no extra is ever put as null.
		return value == null ? "" : value.toString();
	}

	/* ---------------- 选图 ---------------- */

	public static void setOnSelectedListener(OnSelectedImagesListener listener) {
		onSelectedListener = listener;
	}

	/** The picker calls its setSelectedImages on confirm. */
	public static OnSelectedImagesListener getOnSelectedListener() {
		// Returns null when no listener has been set; ImageSelectActivity then just closes.
		return onSelectedListener;
	}

	/**
	 * Opens the image picker. minX/minY: the product's minimum pixel size (decides which photos
	 * qualify); maxNum/minNum: how many photos to pick; type: the product ("gifts").
	 */
	public static void getSelectImageView(Activity activity, String minX, String minY,
			int maxNum, int minNum, String callbackInfo, boolean isMulti, String type) {
		Intent intent = new Intent(activity, ImageSelectActivity.class);
		intent.putExtra("minX", minX);
		intent.putExtra("minY", minY);
		// The counts travel as int extras and the sizes as Strings, which matches how
		// ImageSelectActivity reads them with getIntExtra and getStringExtra.
		intent.putExtra("maxNum", maxNum);
		intent.putExtra("minNum", minNum);
		intent.putExtra("callbackInfo", callbackInfo);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}
}
