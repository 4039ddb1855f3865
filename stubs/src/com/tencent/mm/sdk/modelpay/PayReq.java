/*
 * Only bare fields, with no checkArgs, unlike the SDK's PayReq, which extends BaseReq.
 */
package com.tencent.mm.sdk.modelpay;

/**
 * Stand-in for the WeChat SDK's pay request (the real SDK is not part of this build). It only
 * carries the fields the app fills in; sending it through the stand-in IWXAPI makes no payment.
 */
public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
