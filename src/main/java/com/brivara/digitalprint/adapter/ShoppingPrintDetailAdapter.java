/*
 * Shows the photos of one print group in the cart. Each row has a thumbnail, the group's shared
 * name and unit price, a quantity field and delete and preview actions. Delete and preview clicks
 * are sent to the given Handler as messages with the row position in arg1, and quantity edits are
 * written straight back into the beans. Each holder's selectPosition follows the item it currently
 * shows. The adapter-wide lastSelectPosition, set when a quantity field is touched, decides which
 * field gets focus back after a rebind.
 */
package com.brivara.digitalprint.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.bean.ShoppingCartDetailBean;
import com.brivara.digitalprint.model.Global;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @Description: 打印清单详情 
 */
public class ShoppingPrintDetailAdapter extends BaseAdapter
{
	public final static String TAG = ShoppingPrintDetailAdapter.class.getSimpleName();
	
	protected LayoutInflater mInflater = null;
	/**
	 * -1 means no quantity field has been touched yet. Otherwise it is the position read from a
	 * touched field's tag.
	 */
	public int lastSelectPosition = -1;
	
	// handler what
	public static final int SHOPPING_PRINT_DETAIL_DELETE = 3000000;		// 删除元素
	public static final int SHOPPING_PRINT_DETAIL_PREVIEW = 3000001;	// 预览
	
	private List<ShoppingCartDetailBean> beanList = null;
	
	/**
	 * The same name and unit price are shown on every row of this group.
	 */
	private String mName = null;				// 产品名称
	private String mPrice = null;				// 产品单价
	
	private ListView mListView = null; 			// 当前分组下的列表
	private Handler mHandler;
	
	public ShoppingPrintDetailAdapter(Context cx, 
									List<ShoppingCartDetailBean> list,
									String name,
									String price,
									ListView listView,
									Handler handler) {
		super();
		mInflater = LayoutInflater.from(cx);
		beanList = list;	
		mName = name;
		mPrice = price;
		mListView = listView;
		mHandler = handler;
	}
	
	/**
	 * Only the reference is swapped. The list shows the new beans after notifyDataSetChanged is
	 * called.
	 */
	public void setCartBeans(List<ShoppingCartDetailBean> list)
	{
		beanList = list;
	}

	@Override
	public int getCount() {
		if (beanList == null)
			return 0;
		return beanList.size();
	}

	@Override
	public Object getItem(int position) {
		return beanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		ViewHolder mHolder = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_shoppingprintdetail, null);
			mHolder = new ViewHolder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		mHolder.showProductInfoMsg(position);
		
		return convertView;
	}
	
	public class ViewHolder 
	{
		public ImageView imageView;						// 产品图片
		public TextView productNameTextView;			// 产品名称
		public TextView priceTextView;					// 产品价格
		public EditText countEditText;					// 数量
		public Button deleteBtn;						// 删除		
		public Button previewBtn;						// 预览
		
		/**
		 * Updated on every bind. The listeners are made once per holder and read this field when
		 * they fire, so they act on the item the recycled row shows now.
		 */
		public int selectPosition;						// 当前选中的位置
		public double sPriceAll = 0.0;					// 总价
		public String initContentNum = "";				// 当前商品数量
		
		/** 
         * Adapter内部的点击事件监听类 
         * */
		private View.OnClickListener adapterClickListener = new View.OnClickListener() 
        {          
            @Override
            public void onClick(View v) 
            {
            	if (v.getId() == R.id.button_adapterShoppingPrintDetail_del)
            	{
            		Message msg = new Message();
	            	msg.what = SHOPPING_PRINT_DETAIL_DELETE;
					msg.arg1 = selectPosition;		// 删除哪个
					mHandler.sendMessage(msg);
            	}
            	else if (v.getId() == R.id.imageView_adapterShoppingPrintDetail)
            	{
            		Message msg = new Message();
	            	msg.what = SHOPPING_PRINT_DETAIL_PREVIEW;
					msg.arg1 = selectPosition;		// 预览哪个
					mHandler.sendMessage(msg);
            	}
            }
        };
        
        /** 
    	 * 监听EdiText内容改变的事件 
    	 */  
    	private TextWatcher watcher = new TextWatcher()   
    	{   
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) 
    		{  
    		}   
    		
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
    		{  
    		}   
    		
    		@Override
    		public void afterTextChanged(Editable s) 
    		{   
    			// Binding also fires this watcher through setText. selectPosition is already set
    			// to the new item by then, so the bean's own count is written back to it
    			// unchanged.
    			String sTmp = s.toString(); 
    			if (!sTmp.equals(""))
    			{    				
    				// Quantity rules: empty text is left alone and the bean keeps its previous
    				// count. A value below 1 is erased. More than four digits becomes 9999, e.g.
    				// "12345" becomes "9999". Otherwise the text is stored as typed, so "0012" is
    				// saved as "0012". Editing s here fires this watcher again, which then sees ""
    				// or "9999". The text is read as a double, so a pasted number too long for an
    				// int still reaches the cap.
    				if (Double.valueOf(sTmp) < 1)
    				{
    					// 不能输入0或0以下的数
    					s.delete(0, sTmp.length());
    				}
    				else if (sTmp.length() > 4)
    				{
    					s.replace(0, sTmp.length(), "9999");
    					beanList.get(selectPosition).setPhotoNum("9999");
    				}    				
    				else
    				{
    					beanList.get(selectPosition).setPhotoNum(sTmp);
    				}
    			}                          		
    		}   
    	};
    	
    	/**
         * EdiText 监听滑动
         */
    	private View.OnTouchListener touchListener = new View.OnTouchListener() 
    	{
    		@Override
    		public boolean onTouch(View v, MotionEvent event)
    		{
    			// The field's tag holds its row position, set on each bind. Returning false lets
    			// the EditText still handle the touch normally, including focus and cursor.
    			if (event.getAction() == MotionEvent.ACTION_UP)
    			{
    				lastSelectPosition = (Integer)v.getTag();
    				Log.e(TAG, "touchListener : " + lastSelectPosition);
    			}
    			return false;
    		}
    	};
		
		/**
		 * Listeners are attached once per row view here. Each later bind only calls
		 * showProductInfoMsg.
		 */
		private ViewHolder(View view) {	
			deleteBtn = (Button) view.findViewById(R.id.button_adapterShoppingPrintDetail_del);
			deleteBtn.setOnClickListener(adapterClickListener);
			imageView = (ImageView) view.findViewById(R.id.imageView_adapterShoppingPrintDetail);
			imageView.setOnClickListener(adapterClickListener);
			productNameTextView = (TextView) view.findViewById(R.id.textView_adapterShoppingPrintDetail_productName);
			priceTextView = (TextView) view.findViewById(R.id.textView_adapterShoppingPrintDetail_productPrice);
			countEditText = (EditText) view.findViewById(R.id.editText_adapterShoppingPrintDetail_num);
			countEditText.addTextChangedListener(watcher); 
			countEditText.setOnTouchListener(touchListener);
		}
		
		/**
	     * 显示商品信息
	     * @param position
	     */
		public void showProductInfoMsg(int position) {
			
			// Set before setText below, so the watcher it triggers writes to the right bean.
			selectPosition = position;
			ShoppingCartDetailBean bean = beanList.get(position);
			
			// 商品图片图片
			String imageUrl = bean.getPhotoUrl();
			imageView.setTag(imageUrl);                 			
			ImageLoader.getInstance().displayImage(imageUrl, imageView);
			
			initContentNum = bean.getPhotoNum();
			
			// 商品名称
			productNameTextView.setText(mName);
			// 商品单价			
			priceTextView.setText(Global.SYMBOL + mPrice);			
			// 商品数量
			countEditText.setText(bean.getPhotoNum());	
			// Read back by touchListener to record which row's field was touched.
			countEditText.setTag(position);
			countEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			
			Log.e("------------", "position : " + position);
			
			// Every bind clears focus. Only the row last touched gets focus back, with the cursor
			// at the end. For example, after the field in row 2 is touched, a rebind of position 2
			// refocuses it, and all other rows stay unfocused.
			countEditText.clearFocus();	
			if ((lastSelectPosition != -1) && (lastSelectPosition == position))
			{
				countEditText.requestFocus();
				countEditText.setSelection(countEditText.getText().length());
			}
	    }
	}
}
