/*
 * Formats yuan prices to two decimals, converts yuan to whole fen, and checks mobile numbers. Both
 * price methods parse with BigDecimal, so no binary floating-point error enters, and both round
 * half up.
 */
package com.brivara.digitalprint.utils;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * 价格、手机号等字符串处理
 */
public class StringUtils {

	/** 中国大陆手机号：1 开头，第二位 3-9，共 11 位数字 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 价格显示：保留两位小数（四舍五入），如 "37.5" -> "37.50"，"25.0" -> "25.00"，"0.30000000000000004" -> "0.30"。
	 * 空串或 null 为 "0.00"；不是数字的文本原样返回。
	 */
	public static String getFinalPrice(String price) {
		if (price == null || price.trim().length() == 0) {
			return "0.00";
		}
		try {
			// setScale pads "37.5" to "37.50" and rounds "0.125" to "0.13". Text that BigDecimal
			// cannot parse, such as "¥5", comes back unchanged.
			return new BigDecimal(price.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return price;
		}
	}

	/**
	 * 元转分（整数），如 "12.5" -> "1250"，"8" -> "800"，"0.015" -> "2"。空串、null 或非数字为 "0"。
	 */
	public static String getPriceByFen(String yuan) {
		if (yuan == null || yuan.trim().length() == 0) {
			return "0";
		}
		try {
			// "0.015" moves to 1.5 and rounds to 2. A negative value keeps its sign: "-1.255"
			// becomes -125.5 and then -126, because HALF_UP rounds away from zero.
			return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return "0";
		}
	}

	/** 手机号长度是否为 11 位 */
	public static boolean isMobileLengthValidate(String mobile) {
		// Only the length is checked, so any 11 characters pass, digits or not.
		return mobile != null && mobile.length() == 11;
	}

	/** 是否为正确的手机号码（1[3-9] 开头的 11 位数字） */
	public static boolean isMobileCorrect(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}
}
