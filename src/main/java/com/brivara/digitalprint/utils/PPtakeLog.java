/*
 * A thin error-level wrapper over android.util.Log that logs the text "null" for a null message
 * and String.valueOf for any other object.
 */
package com.brivara.digitalprint.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class PPtakeLog {

	public static void e(String tag, String msg) {
		Log.e(tag, msg == null ? "null" : msg);
	}

	public static void e(String tag, Object msg) {
		e(tag, String.valueOf(msg));
	}
}
