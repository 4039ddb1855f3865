/*
 * Fills each cell of a product grid with a calendar product's name, coupon price, struck-through
 * list price and a picture fetched over the network. getView inflates a cell only when no recycled
 * one is passed in and finds its child views through the static ViewHolder helper, which caches
 * them in a SparseArray kept in the cell's tag. It then writes the texts and starts the image
 * load. The load callback sets the bitmap only if the image view's tag still holds the url that
 * was asked for, so a cell recycled before its load finishes keeps the newer item's picture.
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
import com.brivara.digitalprint.bean.CalendarProductBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.model.NativeImageLoader;
import com.brivara.digitalprint.utils.StringUtils;

import java.util.List;

public class CalendarViewPagerGridAdapter extends BaseAdapter {

    public static final String TAG = CalendarViewPagerGridAdapter.class.getSimpleName();
    public static final int REFRESH_COUNT = 2000000;

    /**
     * Kept by reference, not copied, so edits the caller makes to this list are read by later
     * getCount and getView calls.
     */
    private List<CalendarProductBean> calendarBeans = null;

    protected LayoutInflater mInflater = null;
    private Context context = null;

    public CalendarViewPagerGridAdapter(Context context, List<CalendarProductBean> calendarBeans) {
        mInflater = LayoutInflater.from(context);
        this.calendarBeans = calendarBeans;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid. getItem and getView index the list with no null check,
        // so they rely on being asked only for positions below this count.
        return calendarBeans == null ? 0 : calendarBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return calendarBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot in the list rather than a
        // particular product.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the layout_ attributes on the layout's root element
            // are not applied to the cell.
            convertView = mInflater.inflate(R.layout.adapter_wood_viewpager_grid, null);
        }

        final CalendarProductBean calendarBean = calendarBeans.get(position);

        final ImageView photo = (ImageView) ViewHolder.get(convertView,
                R.id.imageView_adapter_wood_viewpager_grid_image);
        TextView name = (TextView) ViewHolder.get(convertView,
                R.id.textView_adapter_wood_viewpager_grid_name);
        TextView sale = (TextView) ViewHolder.get(convertView,
                R.id.textView_adapter_wood_viewpager_grid_saleprice);
        TextView price = (TextView) ViewHolder.get(convertView,
                R.id.textView_adapter_wood_viewpager_grid_price);
        price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线

        name.setText(calendarBean.getProductname());
        sale.setText(Global.SYMBOL + StringUtils.getFinalPrice(calendarBean.getCouponprice()));
        price.setText(Global.SYMBOL + StringUtils.getFinalPrice(calendarBean.getPrice()));
        String path = calendarBean.getPictureurl();
        // A recycled cell shows the loading picture until this item's bitmap arrives. The url kept
        // in the image's tag lets a late load for the item the cell showed before be dropped.
        photo.setImageResource(R.drawable.loading);
        photo.setTag(path);
        NativeImageLoader.getInstance().loadNetworkImage(path, new NativeImageLoader.NativeImageCallBack() {

            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                // The callback's own path argument shadows the local one, so this compares the url
                // the loader reports for this bitmap with the url the cell currently wants.
                if (bitmap != null && photo != null && path.equals(photo.getTag())) {
                    photo.setImageBitmap(bitmap);
                }
            }
        });
        return convertView;
    }

    /**
     * ViewHolder
     */
    private static class ViewHolder {

        /**
         * Looks up each child once per cell and id. The first call stores a SparseArray in the
         * cell's tag, and later calls for that id return the cached view instead of calling
         * findViewById again. A cell's tag must hold nothing else, because it is cast to
         * SparseArray. A lookup that finds no view stores null, so the next call for that id
         * searches again.
         */
        @SuppressWarnings("unchecked")
        public static View get(View view, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                view.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }
            return childView;
        }
    }

}
