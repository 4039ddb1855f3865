/*
 * Lists the discounts applied on the confirmation page, one row per coupon-rule bean. Each row
 * shows the bean's getContent text and its locally computed save_money as a negative amount. Only
 * BaseCouponBean methods are used, so a list of activities or of any other subclass can be passed.
 * A null list gives no rows.
 */
package com.brivara.digitalprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.bean.BaseCouponBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.utils.StringUtils;

import java.util.List;

/**
 * 订单确认页的活动优惠列表：活动内容与减免金额
 */
public class SaveListAdapter extends BaseAdapter {

	/**
	 * The wildcard lets a List<ActivityBean> or another subclass list be passed without copying.
	 */
	private final List<? extends BaseCouponBean> saveList;
	private final LayoutInflater inflater;

	public SaveListAdapter(Context context, List<? extends BaseCouponBean> saveList) {
		this.inflater = LayoutInflater.from(context);
		this.saveList = saveList;
	}

	@Override
	public int getCount() {
		return saveList == null ? 0 : saveList.size();
	}

	@Override
	public Object getItem(int position) {
		return saveList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_save_list, parent, false);
		}
		BaseCouponBean bean = saveList.get(position);
		TextView desc = (TextView) convertView.findViewById(R.id.tv_adapter_save_list_desc);
		TextView money = (TextView) convertView.findViewById(R.id.tv_adapter_save_list_money);
		desc.setText(bean.getContent());
		// save_money goes through String.valueOf before formatting; for example, 5.0 becomes "5.0"
		// and is then passed to getFinalPrice, with "-" and the currency symbol in front. A bean
		// whose save_money was never set shows 0.
		money.setText("-" + Global.SYMBOL + StringUtils.getFinalPrice(String.valueOf(bean.getSave_money())));
		return convertView;
	}
}
