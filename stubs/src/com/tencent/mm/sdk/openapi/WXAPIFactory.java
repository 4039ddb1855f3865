package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's factory (the real SDK is not part of this build). The handle it
 * makes is a stand-in that makes no payment: registerApp does nothing, sendReq records the
 * request and returns false, and no pay result is ever reported.
 */
public class WXAPIFactory {

	private static volatile PayReq lastSentReq = null;

	/**
	 * The context and appId are ignored here, while the SDK builds its handle from them.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi();
	}

	/** For tests: the last request handed to sendReq, or null. */
	public static PayReq getLastSentReq() {
		return lastSentReq;
	}

	private static class StandInApi implements IWXAPI {

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(PayReq req) {
			lastSentReq = req;
			return false;
		}
	}
}
