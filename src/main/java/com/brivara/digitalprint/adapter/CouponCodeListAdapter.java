/*
 * Turns a list of user coupon beans into rows of adapter_couponcodelist. Two fields drive the
 * check column: showCheck decides whether it is visible, and selectedItem decides which row is
 * ticked. getView asks isSelected for each row. Because setSelectedItem also forces showCheck to
 * true, a caller that wants the column hidden must call setShowCheck(false) after it. Both setters
 * call notifyDataSetChanged so the visible rows redraw. The type name and condition line are
 * derived from the coupon's rule code.
 */
package com.brivara.digitalprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.bean.UserCouponCodeBean;

import java.util.List;

/**
 * 优惠卡/红包列表（我的卡券、订单确认页的选择页）。
 * 每行：金额内容、类型、使用条件、卡号；isUsable() 为 false 的行灰显。
 * 选择页可用 setSelectedItem 打勾（同时显示勾选列），setShowCheck(false) 隐藏勾选列。
 */
public class CouponCodeListAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept as given, not copied; a null list makes getCount return 0.
	 */
	private final List<UserCouponCodeBean> couponList;
	private final LayoutInflater inflater;
	private boolean showCheck = false;
	/**
	 * Null means no row is ticked.
	 */
	private UserCouponCodeBean selectedItem = null;

	public CouponCodeListAdapter(Context context, List<UserCouponCodeBean> couponList) {
		this.inflater = LayoutInflater.from(context);
		this.couponList = couponList;
	}

	/** 是否显示右侧勾选标记（选择页用） */
	public void setShowCheck(boolean showCheck) {
		this.showCheck = showCheck;
		notifyDataSetChanged();
	}

	/**
	 * 设置选中的优惠码（按对象或 Couponcodeid 匹配列表中的行），null 表示不选；同时显示勾选列。
	 */
	public void setSelectedItem(UserCouponCodeBean bean) {
		this.selectedItem = bean;
		this.showCheck = true;
		notifyDataSetChanged();
	}

	/** 第 position 行是否为选中的优惠码 */
	public boolean isSelected(int position) {
		// A null selection, a null list or an out-of-range position all return false instead of
		// throwing.
		if (selectedItem == null || couponList == null || position < 0 || position >= couponList.size()) {
			return false;
		}
		UserCouponCodeBean bean = couponList.get(position);
		// The same instance is checked first, so selection still works for a bean whose coupon
		// code ID is missing.
		if (bean == selectedItem) {
			return true;
		}
		String id = bean.getCouponcodeid();
		// Null or empty IDs never match, so two beans that both lack an ID are not treated as the
		// same coupon.
		return id != null && id.length() > 0 && id.equals(selectedItem.getCouponcodeid());
	}

	@Override
	public int getCount() {
		return couponList == null ? 0 : couponList.size();
	}

	@Override
	public UserCouponCodeBean getItem(int position) {
		return couponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is reused, so every field whose value depends on the coupon is set again
		// below; otherwise a recycled row would keep the previous coupon's state.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_couponcodelist, parent, false);
		}
		UserCouponCodeBean bean = couponList.get(position);
		boolean usable = bean.isUsable();

		View layout = convertView.findViewById(R.id.ll_adapter_couponCodeList_layout);
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_adapter_couponcodelist_image);
		ImageView check = (ImageView) convertView.findViewById(R.id.iv_adapter_couponcodelist_ischeck);
		TextView content = (TextView) convertView.findViewById(R.id.tv_adapter_couponcodelist_content);
		TextView memo = (TextView) convertView.findViewById(R.id.tv_adapter_couponcodelist_memo);
		TextView desc = (TextView) convertView.findViewById(R.id.tv_adapter_couponcodelist_desc);
		TextView cardNo = (TextView) convertView.findViewById(R.id.tv_adapter_couponcodelist_time);

		content.setText(bean.getCcontent());
		memo.setText(getTypeName(bean));
		desc.setText(getCondition(bean));
		cardNo.setText("卡号：" + bean.getCardNo());

		// Both branches of every colour and image choice are always applied, because a recycled
		// row may come from a coupon with the opposite usable state.
		image.setImageResource(usable ? R.drawable.usable_orange_round : R.drawable.unusable_gary_round);
		layout.setBackgroundColor(usable ? 0xFFFFF4E8 : 0xFFF2F2F2);
		content.setTextColor(usable ? 0xFFEE9743 : 0xFF9E9E9E);
		memo.setTextColor(usable ? 0xFF333333 : 0xFF9E9E9E);

		// The check image is chosen on each bind, so after a selection change only a redraw is
		// needed, and setSelectedItem triggers one.
		if (showCheck) {
			check.setVisibility(View.VISIBLE);
			check.setImageResource(isSelected(position) ? R.drawable.choose_coupon_check : R.drawable.conpon_choose);
		} else {
			check.setVisibility(View.GONE);
		}
		return convertView;
	}

	/** 类型名称 */
	private static String getTypeName(UserCouponCodeBean bean) {
		String code = bean.getCouponCode();
		// Any other code, including h0003, empty or null, falls back to the generic card name.
		if ("h0001".equals(code)) {
			return "红包";
		} else if ("h0002".equals(code)) {
			return "包邮卡";
		} else if ("h0004".equals(code)) {
			return "单品优惠卡";
		}
		return "优惠卡";
	}

	/** 使用条件 */
	private static String getCondition(UserCouponCodeBean bean) {
		String code = bean.getCouponCode();
		String x = bean.getX();
		String condition;
		if ("h0004".equals(code)) {
			// X is a piece count for h0004 and a money amount otherwise; for example, h0002 with X
			// "99" gives 订单满99元包邮.
			condition = "指定商品满" + x + "件可用";
		} else if ("h0002".equals(code)) {
			condition = "订单满" + x + "元包邮";
		} else {
			condition = "订单满" + x + "元可用";
		}
		// Any status other than exactly "1", including null, adds the expired marker; this is
		// separate from isUsable, which controls the greying.
		if (!"1".equals(bean.getStatus())) {
			condition += "（已失效）";
		}
		return condition;
	}
}
