/*
 * Shows the user's saved addresses in a list and reports taps on each row to the Handler given by
 * the caller. Each row's ViewHolder fills in the name, mobile, full address and default mark from
 * the UserAddrBean at its position, and it remembers that position. Its single click listener
 * sends a Message whose what separates the select button from the next and row buttons, and whose
 * arg1 is the remembered position. The default-mark colour is picked once in the constructor from
 * Global.SDK_FOR.
 */
package com.brivara.digitalprint.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.bean.UserAddrBean;
import com.brivara.digitalprint.model.Global;

import java.util.List;

public class ManagerAddrAdapter extends BaseAdapter{
	public static final String TAG = ManagerAddrAdapter.class.getSimpleName();
	/**
	 * These are the what values of the messages sent to the handler; the receiver tells select
	 * taps from next taps by them.
	 */
	public static final int MAA_SELECT = 1000001;
	public static final int MAA_ARROW_NEXT = 1000002;
	
	private List<UserAddrBean> addrList = null;
	private Handler mHandler = null;
	protected LayoutInflater mInflater=null;
	private int colorID = 0;
	
	public ManagerAddrAdapter(Context context, List<UserAddrBean> addrBeans, Handler handler) {
		mInflater = LayoutInflater.from(context);
		this.addrList = addrBeans;
		this.mHandler = handler;
		// The colour is read once here so that each bind only has to apply it.
		if(Global.SDK_FOR.equals(Global.WO_YUN)){
			colorID = context.getResources().getColor(R.color.woyun_notice_text);
		}else {
			colorID = context.getResources().getColor(R.color.baidu_notice_text);
		}
		
	}
	
	public void setUserAddrBeans(List<UserAddrBean> addrBeans){
		// Only the list reference is replaced; getView reads the new list on the next redraw,
		// which this call does not trigger.
		this.addrList = addrBeans;
	}

	@Override
	public int getCount() {
		return addrList == null ? 0 : addrList.size();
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
		ViewHolder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.adapter_managetaddr, null);
			holder = new ViewHolder(convertView);
			// The holder is kept in the tag, so recycled rows skip the findViewById calls and the
			// listener setup.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Rebinding a recycled row updates its selectPosition, so later clicks report this row
		// rather than the one it showed before.
		holder.showAddrInfoMsg(position);
		
		return convertView;
	}
	public class ViewHolder {
		public TextView personTextView;
		public TextView mobileTextView;
		public TextView defaultTextView;
		public TextView addrTextView;
		public Button selecteBtn;
		public Button nextBtn;
		public Button clickBtn;
		/**
		 * Position from the last bind, or -1 until showAddrInfoMsg first runs.
		 */
		public int selectPosition = -1;
		
		private ViewHolder(View view){
			personTextView = (TextView) view.findViewById(R.id.textView_adapterManageAddr_acceptPerson);
			mobileTextView = (TextView) view.findViewById(R.id.textView_adapterManageAddr_acceptMobile);
			defaultTextView = (TextView) view.findViewById(R.id.textView_adapterManageAddr_default);
			addrTextView = (TextView) view.findViewById(R.id.textView_adapterManageAddr_acceptAddress);
			selecteBtn = (Button) view.findViewById(R.id.button_adapterManageAddr_select);
			// One listener serves all three buttons. As a field initializer it is already set when
			// this constructor body runs, and it reads selectPosition at click time.
			selecteBtn.setOnClickListener(manageAddrAdapterListener);
			nextBtn = (Button) view.findViewById(R.id.button_adapterManageAddr_next);
			nextBtn.setOnClickListener(manageAddrAdapterListener);
			clickBtn = (Button) view.findViewById(R.id.button_adapterManageAddr_click);
			clickBtn.setOnClickListener(manageAddrAdapterListener);
		}
		public void showAddrInfoMsg(int position){
			selectPosition = position;
			UserAddrBean bean = addrList.get(position);
			personTextView.setText(bean.getAcceptPerson());
			mobileTextView.setText(bean.getMobile());
			defaultTextView.setTextColor(colorID);
			// A default address gets this run of spaces in front of it while the default label is
			// shown; a non-default address starts flush.
			String pre = "           ";
			String addr = bean.getProVName() + bean.getCityName() + bean.getCountyName() + bean.getAddress();
			// Only the value "1" counts as the default address.
			if(bean.getIsDefault().equals("1")){
				defaultTextView.setVisibility(View.VISIBLE);
				addrTextView.setText(pre + addr);
			}else{
				defaultTextView.setVisibility(View.GONE);
				addrTextView.setText(addr);
			}
			// The adapter only reads isSelected; a tap on this button just sends MAA_SELECT, so a
			// change appears only after the row is bound again.
			if (bean.isSelected()) {
				selecteBtn.setBackgroundResource(R.drawable.addr_checked);
			}else {
				selecteBtn.setBackgroundResource(R.drawable.addr_uncheck);
			}
			
		}
		public View.OnClickListener manageAddrAdapterListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The next button and the row button both map to MAA_ARROW_NEXT, so the receiver
				// cannot tell them apart.
				Message msg = new Message();
				if (v.getId() == R.id.button_adapterManageAddr_next || v.getId() == R.id.button_adapterManageAddr_click) {
					msg.what = MAA_ARROW_NEXT;
				}else if (v.getId() == R.id.button_adapterManageAddr_select) {
					msg.what = MAA_SELECT;
				}
				// getView binds each new holder right after creating it, so a visible row sends
				// its bound position rather than the initial -1.
				msg.arg1 = selectPosition;
				mHandler.sendMessage(msg);
			}
		};
	}
}
