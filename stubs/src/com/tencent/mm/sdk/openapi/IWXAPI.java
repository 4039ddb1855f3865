/*
 * Here sendReq takes only a PayReq, while the SDK's sendReq takes any BaseReq.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's API handle (the real SDK is not part of this build). Only the
 * members the app calls. The instances {@link WXAPIFactory} makes pay nothing.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	/** The stand-in records the request and returns false: no WeChat app takes it, nothing is paid. */
	boolean sendReq(PayReq req);
}
