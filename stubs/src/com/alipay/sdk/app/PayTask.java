/*
 * Answers every pay call at once with one of two canned result strings and ignores the activity,
 * where the Alipay SDK's call runs its payment flow.
 */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask, which this build does not have. It makes no payment and
 * contacts nothing: {@link #pay(String, boolean)} records the order text and answers unpaid
 * ("resultStatus={6001}"). Only a test's own call to {@link #setAnswerPaidForTests(boolean)} makes it
 * answer paid ("resultStatus={9000}").
 * Answer format: "resultStatus={code};memo={text};result={orderInfo}".
 */
public class PayTask {

	/** Status code of a paid answer. */
	public static final String STATUS_PAID = "9000";
	/** Status code of an unpaid answer (what the stand-in always gives outside tests). */
	public static final String STATUS_UNPAID = "6001";

	private static volatile boolean answerPaid = false;
	private static volatile String lastOrderInfo = null;

	public PayTask(Activity activity) {
	}

	/**
	 * Blocking like the real call, so it must run off the main thread. Makes no payment.
	 *
	 * @param orderInfo the order text built by the app
	 * @param showLoading ignored
	 */
	public String pay(String orderInfo, boolean showLoading) {
		lastOrderInfo = orderInfo;
		if (answerPaid) {
			return "resultStatus={" + STATUS_PAID + "};memo={支付成功};result={" + orderInfo + "}";
		}
		return "resultStatus={" + STATUS_UNPAID + "};memo={未支付};result={}";
	}

	/** For tests only: true makes later pay() calls answer paid; false restores unpaid. */
	public static void setAnswerPaidForTests(boolean paid) {
		answerPaid = paid;
	}

	/** For tests: the order text of the last pay() call, or null. */
	public static String getLastOrderInfo() {
		return lastOrderInfo;
	}
}
