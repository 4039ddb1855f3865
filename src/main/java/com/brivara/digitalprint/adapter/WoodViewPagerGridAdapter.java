/*
 * Fills the grid cells of one ViewPager page with wood products. Each cell shows the name, the
 * coupon price, the regular price struck through, and a picture loaded from the network. Child
 * views are found once per cell view and cached in a SparseArray kept in the cell's tag by the
 * nested ViewHolder.get. NativeImageLoader delivers the picture through a callback. The url kept
 * in the image view's tag tells the callback whether the cell still shows that product.
 */
package com.brivara.digitalprint.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.bean.WoodProductBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.model.NativeImageLoader;
import com.brivara.digitalprint.utils.StringUtils;

import java.util.List;

/**
 * @Description: WoodMainActivity ViewPager 适配器
 */
public class WoodViewPagerGridAdapter extends BaseAdapter {	
	public final static String TAG = WoodViewPagerGridAdapter.class.getSimpleName();

	public final static int REFRESH_COUNT = 2000000;
		
	private List<WoodProductBean> wooBeans = null;
	
	protected LayoutInflater mInflater = null;					
	
	private Context context = null;
	
	
	public WoodViewPagerGridAdapter(Context cx, List<WoodProductBean> woodBeans) {
		super();
		mInflater = LayoutInflater.from(cx);
		this.wooBeans = woodBeans;
		this.context = cx;	
	}
	
	@Override
	public int getCount() {
		if (wooBeans == null)
			return 0;
		return wooBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return wooBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_wood_viewpager_grid, null);
		}
				
		// The bean and the image view are final so the load callback can use them.
		final WoodProductBean woodBean = wooBeans.get(position);
		
		final ImageView photo = (ImageView) ViewHolder.get(convertView, R.id.imageView_adapter_wood_viewpager_grid_image);
		TextView name = (TextView) ViewHolder.get(convertView, R.id.textView_adapter_wood_viewpager_grid_name);
		TextView sale = (TextView) ViewHolder.get(convertView, R.id.textView_adapter_wood_viewpager_grid_saleprice);
		TextView price = (TextView) ViewHolder.get(convertView, R.id.textView_adapter_wood_viewpager_grid_price);
		
		// setFlags replaces the paint's whole flag set with only the strike-through flag, so the
		// regular price is drawn crossed out.
		price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
		name.setText(woodBean.getProductname());
		
		// The larger sale line shows the coupon price. Both prices go through
		// StringUtils.getFinalPrice and get Global.SYMBOL in front.
		sale.setText(Global.SYMBOL + StringUtils.getFinalPrice(woodBean.getCouponprice()));
		price.setText(Global.SYMBOL + StringUtils.getFinalPrice(woodBean.getPrice()));
		
		final String path = woodBean.getPictureurl();
		// The image loads asynchronously. A recycled cell shows the loading picture until this
		// item's bitmap arrives. The url kept in the image's tag lets a late load for the item the
		// cell showed before be dropped.
		photo.setImageResource(R.drawable.loading);
		photo.setTag(path);
		NativeImageLoader.getInstance().loadNetworkImage(path, new NativeImageLoader.NativeImageCallBack() {
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				// The callback's own path parameter hides the outer one, so the url reported by
				// the loader is compared with the url the cell shows now.
				if (bitmap != null && photo != null && path.equals(photo.getTag())) {
					photo.setImageBitmap(bitmap);
				}	
			}
		});
		return convertView;
	}
	
	/**
	 * ViewHolder 优化
     * 
     * 每次传入该itemView，和想要获取的对象即可
     */
	private static class ViewHolder 
	{
		@SuppressWarnings("unchecked")
		public static View get(View view, int id) 
		{
			// 得到这个list， 如果没有就设置这个list
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) 
			{
				viewHolder = new SparseArray<View>();				
				view.setTag(viewHolder);
			}
			// A child is looked up by id only on its first request for this cell view. Later
			// requests return the cached view.
			View childView = viewHolder.get(id);
			// 找某个view
			if (childView == null) 
			{
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			return childView;
		}
	}
}
