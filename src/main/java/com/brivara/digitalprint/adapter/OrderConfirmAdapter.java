/*
 * Binds the cart beans chosen for an order to confirmation rows showing a composed name, the
 * formatted unit price, the count, the subtotal and a picture. Rows whose product type is "3" show
 * a WoodProductView that lays a frame picture over the user's photo; all other rows use a plain
 * ImageView. Pictures load asynchronously through NativeImageLoader. Each callback compares the
 * view's tag with the URL it asked for, so a row recycled for another product is not overwritten.
 * The wood path chains two loads: the photo first, then a frame chosen from the photo's
 * orientation.
 */
package com.brivara.digitalprint.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.bean.ShoppingCartBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.model.NativeImageLoader;
import com.brivara.digitalprint.utils.StringUtils;
import com.brivara.digitalprint.view.WoodProductView;

import java.util.List;

/**
 * 订单确认页的商品列表（购物车中选中的行）：图片、名称、单价、数量、小计
 */
public class OrderConfirmAdapter extends BaseAdapter {

	/**
	 * Kept only to read the list image size dimension, both at bind time and inside the load
	 * callback.
	 */
	private final Context context;
	private final List<ShoppingCartBean> cartList;
	private final LayoutInflater inflater;

	/**
	 * @param listView 显示本列表的 ListView（行中图片按控件 tag 校验，不需要它查找）
	 */
	public OrderConfirmAdapter(Context context, List<ShoppingCartBean> cartList, ListView listView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.cartList = cartList;
	}

	@Override
	public int getCount() {
		return cartList == null ? 0 : cartList.size();
	}

	@Override
	public Object getItem(int position) {
		return cartList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_orderconfirm, parent, false);
		}
		ShoppingCartBean bean = cartList.get(position);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_adapterOrderConfirm);
		WoodProductView woodView = (WoodProductView) convertView.findViewById(R.id.woodProductView_adapterOrderConfirm);
		TextView name = (TextView) convertView.findViewById(R.id.textView_adapterOrderConfirm_productName);
		TextView price = (TextView) convertView.findViewById(R.id.textView_adapterOrderConfirm_price);
		TextView countAll = (TextView) convertView.findViewById(R.id.textView_adapterOrderConfirm_countAll);
		TextView sPrice = (TextView) convertView.findViewById(R.id.textView_adapterOrderConfirm_sPrice);

		String productInfo = bean.getProductName();
		if (ShoppingCartBean.TYPE_PHOTO.equals(bean.getProductType())) {
			productInfo += "冲印";
		}
		// trim drops the trailing space when brand, category and material are all empty; for
		// example, name "A" becomes "A " and then "A".
		productInfo += " " + bean.getBrand() + bean.getCategory() + bean.getMaterial();
		name.setText(productInfo.trim());
		price.setText(Global.SYMBOL + StringUtils.getFinalPrice(bean.getPrice()));
		countAll.setText("x" + bean.getCountAll());
		sPrice.setText(Global.SYMBOL + StringUtils.getFinalPrice(bean.getSPrice()));

		String photoUrl = bean.getShowUserPhotoUrl();
		// Both views are cleared first, so a recycled row does not show the previous product's
		// picture while the new one loads, or after a failed load.
		imageView.setImageDrawable(null);
		woodView.setTopAndSourceImage(null, null);
		if ("3".equals(bean.getProductType())) {
			imageView.setVisibility(View.GONE);
			woodView.setVisibility(View.VISIBLE);
			// The photo URL is the tag on whichever view is shown, and stillShows checks every
			// later callback against it.
			woodView.setTag(photoUrl);
			woodView.setDirection(bean.getDirection());
			// The wood view starts as a square; loadWoodImages resizes it to the frame ratio once
			// the photo has arrived.
			int size = context.getResources().getDimensionPixelSize(R.dimen.shopping_listview_image_size);
			woodView.setWoodProductViewLayout(size, size);
			loadWoodImages(woodView, bean, photoUrl);
		} else {
			woodView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			imageView.setTag(photoUrl);
			loadImage(imageView, photoUrl);
		}
		return convertView;
	}

	/** 控件的 tag 仍是这张图的地址（行没有被复用给别的商品） */
	private static boolean stillShows(View view, String url) {
		// A null URL never matches, so a row without a picture URL ignores every callback.
		return url != null && url.equals(view.getTag());
	}

	private void loadImage(final ImageView imageView, final String url) {
		NativeImageLoader.getInstance().loadNetworkImage(url, new NativeImageLoader.NativeImageCallBack() {
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				// A null bitmap from a failed load leaves the cleared view empty.
				if (bitmap != null && stillShows(imageView, url)) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}

	/**
	 * 木质相框：先取照片，横图用横向相框图（BackgroundURLH），否则用竖向（BackgroundURLS），
	 * 按 XRate:YRate（方向与照片一致）设定控件大小后叠加显示。
	 */
	private void loadWoodImages(final WoodProductView woodView, final ShoppingCartBean bean, final String photoUrl) {
		NativeImageLoader.getInstance().loadNetworkImage(photoUrl, new NativeImageLoader.NativeImageCallBack() {
			@Override
			public void onImageLoader(final Bitmap photo, String path) {
				if (photo == null || !stillShows(woodView, photoUrl)) {
					return;
				}
				// A square photo, where width equals height, counts as portrait and takes
				// BackgroundURLS.
				boolean landscape = photo.getWidth() > photo.getHeight();
				String frameUrl = landscape ? bean.getBackgroundURLH() : bean.getBackgroundURLS();
				double xRate = parse(bean.getXRate());
				double yRate = parse(bean.getYRate());
				// The ratios are swapped so that the larger one follows the photo's orientation;
				// for example, XRate 3 and YRate 2 with a portrait photo become 2 and 3.
				if ((landscape && xRate < yRate) || (!landscape && xRate > yRate)) {
					double temp = xRate;
					xRate = yRate;
					yRate = temp;
				}
				int size = context.getResources().getDimensionPixelSize(R.dimen.shopping_listview_image_size);
				int width = size;
				int height = size;
				// The longer side keeps the full size and the shorter side is scaled. For example,
				// with size 200, xRate 3 and yRate 2, height becomes (int)(200*2/3) = 133. If
				// either ratio is 0, for example when it failed to parse, the view stays square.
				if (xRate > 0 && yRate > 0) {
					if (xRate > yRate) {
						height = (int) (size * yRate / xRate);
					} else {
						width = (int) (size * xRate / yRate);
					}
				}
				woodView.setWoodProductViewLayout(width, height);
				NativeImageLoader.getInstance().loadNetworkImage(frameUrl, new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap frame, String path) {
						// Only the tag is checked here; a null frame bitmap is still passed on
						// together with the photo.
						if (stillShows(woodView, photoUrl)) {
							woodView.setTopAndSourceImage(frame, photo);
						}
					}
				});
			}
		});
	}

	/**
	 * Null, empty or non-numeric text gives 0, which the size step treats as "no ratio".
	 */
	private static double parse(String value) {
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			return 0;
		}
	}
}
