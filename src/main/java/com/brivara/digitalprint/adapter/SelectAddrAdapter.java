/*
 * Lists the user's addresses, marking the selected one and tagging the default one. The tag's
 * colour is chosen once in the constructor from Global.SDK_FOR. Each row view gets a ViewHolder
 * when it is inflated and keeps it in its tag. The holder is a non-static inner class, so
 * showAddrInfoMsg reads the adapter's list and colour directly.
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
import com.brivara.digitalprint.bean.UserAddrBean;
import com.brivara.digitalprint.model.Global;

import java.util.List;

/**
 * @Description:  选择地址列表
 */
public class SelectAddrAdapter extends BaseAdapter {
	
	public final static String TAG = SelectAddrAdapter.class.getSimpleName();

	private List<UserAddrBean> addrList = null;		// 地址列表
	protected LayoutInflater mInflater = null;
	/**
	 * Holds a resolved colour value, not a resource id, so it can go straight to setTextColor.
	 */
	private int colorID = 0;
	
	/**
	 * @param cx 		context
	 * @param addrBeans 地址列表
	 */
	public SelectAddrAdapter(Context cx, List<UserAddrBean> addrBeans) {
		super();
		mInflater = LayoutInflater.from(cx);
		addrList = addrBeans;
		
		if (Global.SDK_FOR.equals(Global.WO_YUN)) {
			colorID = cx.getResources().getColor(R.color.woyun_notice_text);
		} else {
			colorID = cx.getResources().getColor(R.color.baidu_notice_text);
		}
	}
	
	@Override
	public int getCount() {
		if (addrList == null)
			return 0;
		return addrList.size();
	}

	@Override
	public Object getItem(int position) {
		return addrList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_selectaddr, null);
			// Creating the holder only on inflation means findViewById runs once per row view, not
			// once per bind.
			mHolder = new ViewHolder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		mHolder.showAddrInfoMsg(position);
		
		return convertView;
	}
	
	/**
	 * @Description:	ViewHolder
	 */
	public class ViewHolder 
	{
		public ImageView selectedImageView;	// 选中状态
		public TextView personTextView;		// 收货人
		public TextView mobileTextView;		// 联系方式
		public TextView addrTextView;		// 收货地址
		public TextView defaultTextView;	// 默认标签
		
		
		private ViewHolder(View view) {	
			personTextView = (TextView)view.findViewById(R.id.textView_adapterSelectAddr_acceptPerson);
			mobileTextView = (TextView)view.findViewById(R.id.textView_adapterSelectAddr_acceptMobile);
			defaultTextView = (TextView)view.findViewById(R.id.textView_adapterSelectAddr_default);
			addrTextView = (TextView)view.findViewById(R.id.textView_adapterSelectAddr_acceptAddress);
			selectedImageView = (ImageView) view.findViewById(R.id.imageView_adapterSelectAddr_select);
		}
		
		public void showAddrInfoMsg(int position) {
			UserAddrBean bean = addrList.get(position);
			
			if (bean.isSelected()) {
				selectedImageView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the check image's space in the layout, so selected and
				// unselected rows take the same space.
				selectedImageView.setVisibility(View.INVISIBLE);
			}
			
			defaultTextView.setTextColor(colorID);
			personTextView.setText(bean.getAcceptPerson());
			mobileTextView.setText(bean.getMobile());
			 
			
			// Twelve spaces are put before the address only while the default tag is shown. Other
			// addresses get no padding.
			String indent = "            ";
			String sAddr = bean.getProVName() + bean.getCityName() + bean.getCountyName() + bean.getAddress();
			
			// Only the value "1" marks the default address. Any other value hides the tag and
			// drops the padding.
			if (bean.getIsDefault().equals("1")) {
				defaultTextView.setVisibility(View.VISIBLE);
				addrTextView.setText(indent + sAddr);
				
			} else {
				defaultTextView.setVisibility(View.GONE);
				addrTextView.setText(sAddr);
			}
	    }
	}
}
