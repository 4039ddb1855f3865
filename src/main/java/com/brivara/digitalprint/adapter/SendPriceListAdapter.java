/*
 * Fills the postage-mode popup list. Each SendPriceBean becomes one TextView row: the mode name,
 * two spaces, the currency symbol and the formatted fee. Only the text is rewritten when
 * convertView is reused. A null list gives an empty popup, and getItem returns the bean at a
 * position.
 */
package com.brivara.digitalprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.bean.SendPriceBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.utils.StringUtils;

import java.util.List;

/**
 * 邮寄方式弹窗的列表：方式名称与邮费
 */
public class SendPriceListAdapter extends BaseAdapter {

	private final List<SendPriceBean> sendPriceList;
	private final LayoutInflater inflater;

	public SendPriceListAdapter(Context context, List<SendPriceBean> sendPriceList) {
		this.inflater = LayoutInflater.from(context);
		this.sendPriceList = sendPriceList;
	}

	@Override
	public int getCount() {
		return sendPriceList == null ? 0 : sendPriceList.size();
	}

	@Override
	public Object getItem(int position) {
		return sendPriceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_popwindow_choose_postmode_list, parent, false);
		}
		SendPriceBean bean = sendPriceList.get(position);
		TextView item = (TextView) convertView.findViewById(R.id.tv_adapterpopwindow_postmode_item);
		// For example, a mode name M with fee "10" shows as M, two spaces, the symbol, then
		// getFinalPrice("10").
		item.setText(bean.getModeName() + "  " + Global.SYMBOL + StringUtils.getFinalPrice(bean.getSendFee()));
		return convertView;
	}
}
