/*
 * Delivers the payment outcome as one string, which the implementer must parse itself.
 */
package com.brivara.digitalprint.interfaces;

/**
 * 支付结果回调：result 形如 "statecode={0};order_no={...};notify={...};"（0 为支付成功）
 */
public interface OnPayListener {
	void payComplete(String result);
}
