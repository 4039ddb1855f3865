/*
 * Computes the h0003 item discount on a cart line. h0003_change is the entry point: it checks the
 * activity and hands it to ShoppingCartBean, which then drives h0003_apply. All amounts are parsed
 * into BigDecimal, and any value that cannot be parsed counts as 0.
 */
package com.brivara.digitalprint.coupon;

import com.brivara.digitalprint.bean.ActivityBean;
import com.brivara.digitalprint.bean.ShoppingCartBean;

import java.math.BigDecimal;

/**
 * 优惠计算
 */
public class CouponTool {

	/**
	 * 商品立减（h0003）：applies the activity to a cart line of its product. The line keeps the
	 * activity, so a later count change applies it again.
	 * <p>
	 * Rule: X is the least count of the line (empty or 0 = any count), Y is taken off the line's
	 * total; when the total is not above Y the line pays Z instead (the saving never exceeds the
	 * total and is never negative). InitSPrice keeps Price x count, SPrice becomes the total minus
	 * the saving, and ActivityContent shows the activity's Acontent (also while the count is below
	 * X, as a hint). E.g. Price 1.5 x 20 = 30, X 10, Y 5: SPrice 25; 4 x 1.00 = 4, X 0, Y 5, Z 1:
	 * SPrice 1.
	 */
	public static void h0003_change(ShoppingCartBean cartBean, ActivityBean activityBean) {
		// Null arguments and activities with any other code are ignored silently, leaving the line
		// unchanged.
		if (cartBean == null || activityBean == null || !"h0003".equals(activityBean.getCouponCode())) {
			return;
		}
		cartBean.addH0003Activity(activityBean);
	}

	/**
	 * Applies one h0003 activity to the line's current SPrice (ShoppingCartBean calls this for each
	 * activity it keeps after resetting SPrice to InitSPrice).
	 */
	public static void h0003_apply(ShoppingCartBean cartBean, ActivityBean activityBean) {
		// The hint is appended before the count test and joined with a comma after any earlier
		// activity's text.
		String content = activityBean.getAcontent();
		if (content != null && content.length() > 0) {
			String old = cartBean.getActivityContent();
			cartBean.setActivityContent(old.length() == 0 ? content : old + "," + content);
		}
		int count = cartBean.getCountAll();
		// A missing or unparsable X becomes 0, and intValue drops any fraction, so X "2.9"
		// requires only 2 pieces.
		if (count <= 0 || count < decimal(activityBean.getX()).intValue()) {
			return;
		}
		BigDecimal total = decimal(cartBean.getSPrice());
		BigDecimal y = decimal(activityBean.getY());
		BigDecimal z = decimal(activityBean.getZ());
		// E.g. total 3.00, Y 5, Z 1: the total is not above Y, so save is 3.00 - 1 = 2.00 and
		// SPrice becomes 1.00; with Z above the total, save goes negative and is clamped to 0
		// below.
		BigDecimal save = total.compareTo(y) > 0 ? y : total.subtract(z);
		if (save.signum() < 0) {
			save = BigDecimal.ZERO;
		}
		if (save.compareTo(total) > 0) {
			save = total;
		}
		// Rounds half up to two places and writes plain text without an exponent, e.g. 24.995
		// becomes "25.00".
		cartBean.setSPrice(total.subtract(save).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
	}

	/**
	 * Any runtime failure, such as a null text failing at trim or a non-number, yields 0; a Y of 0
	 * therefore takes nothing off a positive total.
	 */
	private static BigDecimal decimal(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (RuntimeException e) {
			return BigDecimal.ZERO;
		}
	}
}
