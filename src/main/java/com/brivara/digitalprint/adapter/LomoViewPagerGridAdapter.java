/*
 * Binds a list of LomoProductBean items into grid cells, each showing a name, a coupon price, a
 * struck-through list price and a picture fetched over the network. getView reuses recycled cells
 * and finds their child views through the ViewHolder cache kept in the cell's tag. It then starts
 * an asynchronous image load whose callback sets the bitmap only if the image view still carries
 * that item's url.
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
import com.brivara.digitalprint.bean.LomoProductBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.model.NativeImageLoader;
import com.brivara.digitalprint.utils.StringUtils;

import java.util.List;

public class LomoViewPagerGridAdapter extends BaseAdapter {
	public static final String TAG = LomoViewPagerGridAdapter.class.getSimpleName();
	public static final int REFRESH_COUNT = 2000000;
	
	private List<LomoProductBean> lomoBeans = null;
	protected LayoutInflater mInflater=null;
	private Context context = null;
	
	public LomoViewPagerGridAdapter(Context context, List<LomoProductBean> lomoBeans) {
		this.mInflater = LayoutInflater.from(context);
		this.lomoBeans = lomoBeans;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells instead of failing.
		return lomoBeans == null ? 0 : lomoBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return lomoBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Only a new cell is inflated; a recycled cell keeps its cached child lookups in its
			// tag.
			convertView = mInflater.inflate(R.layout.adapter_wood_viewpager_grid, null);
		}
		LomoProductBean lomoBean = lomoBeans.get(position);
		final ImageView photo = ViewHolder.get(convertView, R.id.imageView_adapter_wood_viewpager_grid_image);
		TextView name = ViewHolder.get(convertView, R.id.textView_adapter_wood_viewpager_grid_name);
		TextView sale = ViewHolder.get(convertView, R.id.textView_adapter_wood_viewpager_grid_saleprice);
		TextView price = ViewHolder.get(convertView, R.id.textView_adapter_wood_viewpager_grid_price);
		// Set on every bind because cells are reused, marking the list price as the old price
		// shown beside the coupon price.
		price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		name.setText(lomoBean.getProductname());
		sale.setText(Global.SYMBOL + StringUtils.getFinalPrice(lomoBean.getCouponprice()));
		price.setText(Global.SYMBOL + StringUtils.getFinalPrice(lomoBean.getPrice()));
		
		String path = lomoBean.getPictureurl();
		// A recycled cell shows the loading picture until this item's bitmap arrives. The url kept
		// in the image's tag lets a late load for the item the cell showed before be dropped.
		photo.setImageResource(R.drawable.loading);
		photo.setTag(path);
		NativeImageLoader.getInstance().loadNetworkImage(path, new NativeImageLoader.NativeImageCallBack() {
			
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				// A null bitmap leaves the loading picture in place, and so does a url that no
				// longer matches the image's tag.
				if (bitmap != null && photo != null && path.equals(photo.getTag())) {
					photo.setImageBitmap(bitmap);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Per-cell child view cache that lives in the cell root's tag; the image view's own tag, which
	 * holds the url, is a different view's tag, so the two never clash.
	 */
	private static class ViewHolder {
	    /**
	     * The first call on a cell stores an empty SparseArray keyed by view id in the cell's tag.
	     * Each later call for the same id returns the cached child without another findViewById.
	     */
	    @SuppressWarnings("unchecked")
	    public static <T extends View>T get(View view, int id) {
	        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
	        if (viewHolder == null) {
	            viewHolder = new SparseArray<View>();
	            view.setTag(viewHolder);
	        }
	        View childView = viewHolder.get(id);
	        // A child that findViewById could not find is stored as null, so it is searched for
	        // again on the next call.
	        if (childView == null) {
	            childView = view.findViewById(id);
	            viewHolder.put(id, childView);
	        }
	        return (T) childView;
	    }
	}
	
	

}
