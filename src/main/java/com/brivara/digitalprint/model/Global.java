/*
 * Process-wide static settings and session state. ImageSelectionOperation stamps empty slots with
 * SDK_FOR. UploadManager takes the UserID from userInfo, compares image types against PPTAKE and
 * WO_YUN, and posts to SERVER_URL, which is read once when the class loads.
 */
package com.brivara.digitalprint.model;

import com.brivara.digitalprint.bean.PrintProductBean;

import org.json.JSONObject;

/**
 * 全局设置与状态
 */
public class Global {

	/** 宿主：独立应用 / 百度 / 沃云 */
	public static final String PPTAKE = "PPTAKE", BAI_DU = "BAI_DU", WO_YUN = "WO_YUN";
	/** The host the SDK runs in; the stand-alone app by default. */
	public static String SDK_FOR = PPTAKE;
	/** ImageBean type of a web image */
	public static final String NETWORK = "NETWORK";
	public static final String SYMBOL = "¥";
	/** The signed-in user (UserID, UserName, ...), null when signed out. */
	public static JSONObject userInfo = null;
	/** 客服电话 */
	public static String serviceNum = "4008001234";
	/** The product being made (ProductID, MinX, MinY). */
	public static PrintProductBean selectedPrintProduct;
	/** The server address; the system property "digitalprint.server" overrides it. */
	public static String SERVER_URL = System.getProperty("digitalprint.server",
			"https://cloud.printservice.example/print/HttpReq");
}
