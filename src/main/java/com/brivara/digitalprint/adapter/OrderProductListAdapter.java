/*
 * Binds one order's product beans to rows showing the name, an "x" count and a picture loaded
 * asynchronously from the product's URL. Before each load the ImageView is cleared and tagged with
 * the requested URL. The callback sets the bitmap only while the tag still equals that URL. A null
 * list gives no rows.
 */
package com.brivara.digitalprint.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.bean.OrderProductListBean;
import com.brivara.digitalprint.model.NativeImageLoader;

import java.util.List;

/**
 * 订单列表中一个订单的商品：图片、名称、数量
 */
public class OrderProductListAdapter extends BaseAdapter {

	private final List<OrderProductListBean> productList;
	private final LayoutInflater inflater;

	public OrderProductListAdapter(Context context, List<OrderProductListBean> productList) {
		this.inflater = LayoutInflater.from(context);
		this.productList = productList;
	}

	@Override
	public int getCount() {
		return productList == null ? 0 : productList.size();
	}

	@Override
	public Object getItem(int position) {
		return productList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_myorderlist_productlist, parent, false);
		}
		OrderProductListBean bean = productList.get(position);
		final ImageView icon = (ImageView) convertView.findViewById(R.id.iv_adapter_myorderlist_item_ico);
		TextView name = (TextView) convertView.findViewById(R.id.tv_adapter_myorderlist_item_name);
		TextView count = (TextView) convertView.findViewById(R.id.tv_adapter_myorderlist_item_count);

		name.setText(bean.getProductname());
		count.setText("x" + bean.getNum());

		final String url = bean.getProductpicture();
		// The tag is set before the load starts, so even a callback that runs right away compares
		// against the current URL.
		icon.setTag(url);
		// Clearing keeps a recycled row from showing the previous product's picture until the new
		// one arrives, or for good if the load fails.
		icon.setImageDrawable(null);
		NativeImageLoader.getInstance().loadNetworkImage(url, new NativeImageLoader.NativeImageCallBack() {
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				// 行被复用显示别的商品时不再设置
				if (bitmap != null && url != null && url.equals(icon.getTag())) {
					icon.setImageBitmap(bitmap);
				}
			}
		});
		return convertView;
	}
}
