/*
 * Runs an Alipay PayTask for one order on a background thread and reports the outcome on the main
 * thread. pay builds the order string, and the worker thread blocks in PayTask.pay. deliverResult
 * then maps the resultStatus field to a paid flag, passes a statecode/order_no/notify string to
 * SDKTools.payComplete and calls the registered AlipayResult. The enum singleton holds a single
 * callback slot that each delivery consumes, so setAlipayResult belongs before every pay.
 */
package com.brivara.digitalprintpptake.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.brivara.digitalprint.utils.SDKTools;

/**
 * 支付宝支付：在后台线程调用 PayTask（此构建中为不付款的替身，见 stubs/），
 * 结果回到主线程后（总在 pay() 返回之后）经 SDKTools.payComplete 交给支付监听，再回调 AlipayResult。
 * 结果串: "statecode={0|1};order_no={订单号};notify={支付成功|支付失败};"，0 为已支付。
 */
public enum AliPayAction {
	INSTANCE;

	public interface AlipayResult {
		void onResult(boolean paid);
	}

	/**
	 * One-shot callback: deliverResult reads it and clears it on the main thread.
	 */
	private volatile AlipayResult alipayResult = null;

	public void setAlipayResult(AlipayResult alipayResult) {
		this.alipayResult = alipayResult;
	}

	/**
	 * @param orderNo 订单号
	 * @param subject 商品名称
	 * @param price 金额（元，两位小数）
	 * @param phone 收货电话
	 * @param paymentType 支付类型（"1"）
	 */
	public void pay(final Activity activity, final String orderNo, String subject, String price,
			String phone, String paymentType) {
		final String orderInfo = getOrderInfo(orderNo, subject, price, phone, paymentType);
		// Bound to the main looper, so the result is posted to the main thread whichever thread
		// called pay.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(activity);
				// This call blocks until the pay task returns its result string, which is why it
				// runs on a separate thread.
				final String payResult = payTask.pay(orderInfo, true);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						deliverResult(orderNo, payResult);
					}
				});
			}
		}, "AliPayAction").start();
	}

	private void deliverResult(String orderNo, String payResult) {
		// Example: for the reply "resultStatus={X};memo={};result={}", getValue yields X, and paid
		// is true only when X equals PayTask.STATUS_PAID. A null or malformed reply gives "" and
		// therefore unpaid.
		boolean paid = PayTask.STATUS_PAID.equals(getValue(payResult, "resultStatus"));
		String result = "statecode={" + (paid ? "0" : "1") + "};order_no={" + orderNo
				+ "};notify={" + (paid ? "支付成功" : "支付失败") + "};";
		SDKTools.payComplete(result);
		// The callback is taken and cleared before it runs, so it fires at most once per
		// registration.
		AlipayResult callback = alipayResult;
		alipayResult = null;
		if (callback != null) {
			callback.onResult(paid);
		}
	}

	private String getOrderInfo(String orderNo, String subject, String price, String phone,
			String paymentType) {
		// Produces key="value" pairs joined by &, e.g.
		// out_trade_no="A1"&subject="Photo"&body="Photo P"&total_fee="9.90"&payment_type="1". The
		// body joins subject and phone with a space.
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(orderNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(subject).append(" ").append(phone).append("\"");
		sb.append("&total_fee=\"").append(price).append("\"");
		sb.append("&payment_type=\"").append(paymentType).append("\"");
		return sb.toString();
	}

	/** "resultStatus={6001};memo={..};result={..}" 中取 key 的值，没有则为 ""。 */
	private String getValue(String payResult, String key) {
		if (payResult == null) {
			return "";
		}
		// Example: for key resultStatus and reply "resultStatus={9};memo={}", the prefix is 14
		// characters and matches at 0. The value then runs from index 14 up to the "}" at 15,
		// giving "9".
		String prefix = key + "={";
		int start = payResult.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		int end = payResult.indexOf("}", start);
		return end < 0 ? "" : payResult.substring(start, end);
	}
}
