/*
 * Binds each shopping-cart entry to one list row and reports row actions to the owning screen as
 * Handler messages that carry the entry's position in arg1. Each row's ViewHolder keeps the
 * current entry, reads the adapter's shared list, handler and edit state, and rebuilds the row on
 * every bind. A product type picks one of four previews: a plain loaded image, a wood view built
 * from two network images, or a calendar or lomo layout scaled from the entry's template JSON. The
 * quantity field is edited in place and committed on Done. lastSelectPosition is shared across all
 * rows so that only one row at a time holds an uncommitted quantity edit.
 */
package com.brivara.digitalprint.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.bean.CalendarTemplateInfoDetailBean;
import com.brivara.digitalprint.bean.CalendarTemplatePageBean;
import com.brivara.digitalprint.bean.ImageBean;
import com.brivara.digitalprint.bean.ImageCropInfoBean;
import com.brivara.digitalprint.bean.LomoTemplateInfoDetailBean;
import com.brivara.digitalprint.bean.LomoTemplatePageBean;
import com.brivara.digitalprint.bean.ShoppingCartBean;
import com.brivara.digitalprint.bean.ShoppingPhotoBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.model.NativeImageLoader;
import com.brivara.digitalprint.model.NativeImageLoader.NativeImageCallBack;
import com.brivara.digitalprint.utils.ImageUtils;
import com.brivara.digitalprint.utils.StringUtils;
import com.brivara.digitalprint.view.WoodProductView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ListView adapter whose rows are built and refilled by the inner ViewHolder; the list, handler
 * and list view passed in are shared by every holder.
 */
public class ShoppingCartAdapter extends BaseAdapter {
	
	public static final String TAG = ShoppingCartAdapter.class.getSimpleName();
	/**
	 * Message codes sent to the handler as msg.what; arg1 always holds the row position, and
	 * SHOPPING_MONEY is not sent anywhere in this adapter.
	 */
	public static final int SHOPPING_ADD = 2000000;
	public static final int SHOPPING_MINUS = 2000001;
	public static final int SHOPPING_SELECT = 2000002;
	public static final int SHOPPING_MONEY = 2000003;
	public static final int SHOPPING_NEXT = 2000004;
	public static final int SHOPPING_CHANGED = 2000005;
	/**
	 * Read by position at bind time and from the row listeners, so the positions sent in messages
	 * index this list.
	 */
	private List<ShoppingCartBean> cartList = null;
	/**
	 * Searched with findViewWithTag to reach another row's quantity field or a row's photo view
	 * after an asynchronous load.
	 */
	private ListView mListView = null;
	protected LayoutInflater mInflater = null;
	private Handler mHandler;
	private Context mContext = null;
	/**
	 * Position of the row whose quantity is being edited, or -1 when none is; set on touch,
	 * cleared on Done, and read on bind to restore focus.
	 */
	public int lastSelectPosition = -1;

	public ShoppingCartAdapter(Context mContext, List<ShoppingCartBean> cartList,ListView listView,Handler mHandler) {
		super();
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		this.cartList = cartList;
		this.mListView = listView;
		this.mHandler = mHandler;
	}

	/**
	 * Only swaps the reference; getCount and every later bind read the new list, and rows already
	 * drawn keep their old values until rebound.
	 */
	public void setCartBeans(List<ShoppingCartBean> mCartList) {
		cartList = mCartList;
	}

	@Override
	public int getCount() {
		// A null list yields an empty list view instead of throwing.
		return cartList == null ? 0 : cartList.size();
	}

	@Override
	public Object getItem(int position) {
		return cartList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id is only meaningful for the list as it was when it was
		// read.
		return position;
	}

	/**
	 * Reuses a recycled row and its holder from the view tag, so each view is inflated and wired
	 * with listeners only once, then refilled for the new position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_shoppingcart,null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.showProductInfoMsg(position);
		return convertView;
	}

	/**
	 * Non-static, so its listeners read and write the adapter's list, handler and
	 * lastSelectPosition directly.
	 */
	public class ViewHolder {
		
		public RelativeLayout activityRelativeLayout;//活动显示
		public TextView activityTextview;//活动显示
		public Button selectBtn;// 选择按钮
		public ImageView imageView;
		public WoodProductView woodProductview;
		public TextView productNameTextView;// 产品名称
		public TextView productInfoTextView;// 产品信息
		public TextView allPriceTextView;//总价
		public Button addBtn;// 增加按钮
		public Button minusBtn;// 减少按钮
		public Button nextBtn;
		public Button clickNextBtn;
		public EditText numEditText;//数量
		public RelativeLayout calendarRLayout;
		public ImageView ringImageView;
		public ImageView banImageView;
		public ImageView backgroundCalendarImageView;
		public ImageView userCalendarImageView;
		public TextView userCalendarTextView;
		
		public RelativeLayout lomoRLayout;
		public ImageView backgroundLomoImageView;
		public ImageView userLomoImageView;
		public TextView userLomoTextView;
		public ImageView bornerLomoImageView;
		
		/**
		 * Overwritten on each bind, so every listener of a recycled row always reports the
		 * position it currently shows.
		 */
		public int selectPosition;
		public double sPriceAll = 0.0;

		/**
		 * The listener fields are declared below but Java runs field initializers before the
		 * constructor body, so they are already set when they are attached here.
		 */
		private ViewHolder(View convertView) {
			
			activityRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_adapterShoppingCart_ActivityContent);
			activityTextview = (TextView) convertView.findViewById(R.id.textView_adapterShoppingCart_ActivityContent);
			selectBtn = (Button) convertView.findViewById(R.id.button_adapterShoppingCart_select);
			selectBtn.setOnClickListener(adapterClickListener);
			imageView = (ImageView) convertView.findViewById(R.id.imageView_adapterShoppingCart);
			woodProductview = (WoodProductView) convertView.findViewById(R.id.woodProductView_adapterShoppingCart);
			productNameTextView = (TextView) convertView.findViewById(R.id.textView_adapterShoppingCart_productName);
			productInfoTextView = (TextView) convertView.findViewById(R.id.textView_adapterShoppingCart_productPriceNum);
			allPriceTextView = (TextView) convertView.findViewById(R.id.textView_adapterShoppingCart_allPrice);
			addBtn = (Button) convertView.findViewById(R.id.button_adapterShoppingCart_add);
			addBtn.setOnClickListener(adapterClickListener);
			minusBtn = (Button) convertView.findViewById(R.id.button_adapterShoppingCart_minus);
			minusBtn.setOnClickListener(adapterClickListener);
			nextBtn = (Button) convertView.findViewById(R.id.button_adapterShoppingCart_next);
			nextBtn.setOnClickListener(adapterClickListener);
			clickNextBtn = (Button) convertView.findViewById(R.id.button_adapterShoppingCart_clickNext);
			clickNextBtn.setOnClickListener(adapterClickListener);
			
			numEditText = (EditText) convertView.findViewById(R.id.editText_adapterShoppingCart_num);
			numEditText.setOnTouchListener(touchListener);
			numEditText.setOnEditorActionListener(editorActionListener);
			numEditText.addTextChangedListener(watcher);
			
			calendarRLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_adapterShoppingCart_Calendar);
			ringImageView = (ImageView) convertView.findViewById(R.id.imageView_adapterShoppingCart_ringCalendar);
			banImageView = (ImageView) convertView.findViewById(R.id.imageView_adapterShoppingCart_banCalendar);
			backgroundCalendarImageView = (ImageView) convertView.findViewById(R.id.imageView_adapterShoppingCart_backgroundCalendar);
			userCalendarImageView = (ImageView) convertView.findViewById(R.id.imageView_adapterShoppingCart_userCalendar);
			userCalendarTextView = (TextView) convertView.findViewById(R.id.textView_adapterShoppingCart_userCalendar);
			
			lomoRLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_adapterShoppingCart_Lomo);
			backgroundLomoImageView = (ImageView) convertView.findViewById(R.id.imageView_adapterShoppingCart_backgroundLomo);
			userLomoImageView = (ImageView) convertView.findViewById(R.id.imageView_adapterShoppingCart_userLomo);
			userLomoTextView = (TextView) convertView.findViewById(R.id.textView_adapterShoppingCart_userLomo);
			bornerLomoImageView = (ImageView) convertView.findViewById(R.id.imageView_adapterShoppingCart_bornerLomo);
		}
		
		/**
		 * Maps the pressed button to a message code; both next buttons send SHOPPING_NEXT, and an
		 * id matching no branch leaves what at 0.
		 */
		public OnClickListener adapterClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				Message msg = new Message();
				if (view.getId() == R.id.button_adapterShoppingCart_next || view.getId() ==R.id.button_adapterShoppingCart_clickNext) {
					msg.what = SHOPPING_NEXT;
				}else if (view.getId() == R.id.button_adapterShoppingCart_add) {
					msg.what = SHOPPING_ADD;
				}else if(view.getId() == R.id.button_adapterShoppingCart_minus){
					msg.what = SHOPPING_MINUS;
				}else if(view.getId() == R.id.button_adapterShoppingCart_select){
					msg.what = SHOPPING_SELECT;
				}
				msg.arg1 = selectPosition;
				mHandler.sendMessage(msg);
			}
		};

		/**
		 * Keeps a typed quantity within 1 to 9999 while it is typed.
		 */
		private TextWatcher watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String textString = s.toString();
				Log.e("afterTextChanged", "afterTextChanged : "+ textString);
				// Empty text is allowed during typing, and a trailing "+" marks the display form
				// of an uneven count, which is not a number to check.
				if (textString.equals("") || textString.endsWith("+")) {
					return;
				}
				// The lower bound is checked first, so "0000" becomes "1". Otherwise five or more
				// digits keep the first four, e.g. "12345" becomes "1234"; each replace fires this
				// watcher again with text that passes.
				if (Integer.valueOf(textString) < 1) {
					s.replace(0, textString.length(), "1");
				}else if (textString.length() > 4) {
					s.replace(0, textString.length(), textString.substring(0, 4));
				}
			}
		};
		
		/**
		 * On finger up, starts an edit on this row. If a different row was mid-edit, that row's
		 * field is reset to the stored quantity, dropping its uncommitted text.
		 */
		private OnTouchListener touchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (lastSelectPosition==-1) {
						lastSelectPosition = selectPosition;
					}else if (lastSelectPosition != selectPosition) {
						// Rows tag their quantity field with their position in showProductInfoMsg;
						// a null result means that row is scrolled off and has nothing to reset.
						EditText et = (EditText)mListView.findViewWithTag(lastSelectPosition);
						if (et !=null) {
							ShoppingCartBean cartBean = cartList.get(lastSelectPosition);
							if (cartBean.isSame()) {
								et.setText(String.valueOf(cartBean.getMinNum()));
							}else {
								et.setText(String.valueOf(cartBean.getMinNum())+"+");
							}
						}
						lastSelectPosition = selectPosition;
					}
					Log.e("touchListener", "touchListener : "+lastSelectPosition);
				}
				// Returning false lets the EditText still take focus and place the cursor.
				return false;
			}
		};
		
		private OnEditorActionListener editorActionListener = new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done commits the quantity. Empty text stores 1, and zero or negative text, or an
				// unedited count still ending in "+", leaves the stored value unchanged.
				// SHOPPING_CHANGED is sent in every case but the unedited one (so the photos keep
				// their uneven counts) and the edit state is cleared.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Message msg = new Message();
					msg.what = SHOPPING_CHANGED;
					msg.arg1 = selectPosition;
					String numString = numEditText.getText().toString();
					// "0" or a negative value falls through both branches, so the stored minimum
					// stays unchanged while the change message still goes out below.
					if (numString.equals("") || numString.endsWith("+") || (Integer.valueOf(numString)<=0)) {
						if (numString.equals("")) {
							cartList.get(selectPosition).setMinNum(1);
						}
					}else {
						cartList.get(selectPosition).setMinNum(Integer.valueOf(numString));
					}
					
					if (!numString.endsWith("+")) {
						mHandler.sendMessage(msg);
					}
					lastSelectPosition = -1;
				}
				// Returning false leaves the default Done handling to the editor as well.
				return false;
			}
		};
		
		
		/**
		 * Refills every part of the row for the given position: selection mark, activity banner,
		 * preview by product type, name, prices and quantity field, then restores focus if this
		 * row is mid-edit.
		 */
		public void showProductInfoMsg(int position){
			Log.e("showProductInfoMsg", "showProductInfoMsg : "+position);
			// Set before anything else so the listeners and the tag below use this position.
			selectPosition = position;
			// Kept in the holder so the image callbacks can tell whether the row still shows the
			// same entry.
			cartBean = cartList.get(position);
			if (cartBean.isSelected()) {			
				selectBtn.setBackgroundResource(R.drawable.shopping_checked);
				selectBtn.setSelected(true);
			}else {
				selectBtn.setBackgroundResource(R.drawable.shopping_uncheck);
				selectBtn.setSelected(false);
			}
			
			String sourcePath = cartBean.getShowUserPhotoUrl();
			// An empty activity text hides the banner, so recycled rows do not keep a previous
			// entry's banner.
			if (cartBean.getActivityContent().equals("")) {
				activityRelativeLayout.setVisibility(View.GONE);
			}else {
				activityRelativeLayout.setVisibility(View.VISIBLE);
				activityTextview.setText(cartBean.getActivityContent());
			}
			// All four preview containers are hidden first, and exactly one is shown again by
			// type; an unlisted type shows no preview.
			imageView.setVisibility(View.GONE);
			woodProductview.setVisibility(View.GONE);
			calendarRLayout.setVisibility(View.GONE);
			lomoRLayout.setVisibility(View.GONE);
			if (cartBean.getProductType().equals("1")) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setTag(sourcePath);
				ImageLoader.getInstance().displayImage(sourcePath, imageView);
			}else if (cartBean.getProductType().equals("3")) {
				woodProductview.setVisibility(View.VISIBLE);
				woodProductview.setTag(sourcePath);
				// Parsed from the bean's string rates into holder fields, which
				// startDownLoadBackground may swap to match the photo's orientation.
				xRate = Double.valueOf(cartBean.getXRate());
				yRate = Double.valueOf(cartBean.getYRate());
				woodProductview.setDirection(cartBean.getDirection());
				// A load that returns after the row was rebound to another entry is dropped.
				final ShoppingCartBean woodBean = cartBean;
				NativeImageLoader.getInstance().loadNetworkImage(sourcePath, new NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bm, String imagePath) {
						if (woodBean != cartBean) {
							return;
						}
						sourceBitmap = bm;
						if (sourceBitmap !=null) {
							startDownLoadBackground(sourceBitmap, woodProductview);
						}
					}
				});
			}else if (cartBean.getProductType().equals("4")) {
				calendarRLayout.setVisibility(View.VISIBLE);
				resetCalendarViewLayout(cartBean);
			}else if (cartBean.getProductType().equals("5")) {
				lomoRLayout.setVisibility(View.VISIBLE);
				resetLomoViewLayout(cartBean);
			}else if (cartBean.getProductType().equals("7")) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setTag(cartBean.getProductPicture());
				ImageLoader.getInstance().displayImage(cartBean.getProductPicture(), imageView);
			}else if (cartBean.getProductType().equals("9")) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setTag(cartBean.getProductPicture());
				ImageLoader.getInstance().displayImage(cartBean.getProductPicture(), imageView);
			}
			
			// Only type "1" gets a name suffix; every other type adds nothing.
			String type = "";
			if (cartBean.getProductType().equals("1")) {
				type = "冲印";
			}else if (cartBean.getProductType().equals("3")) {
				type = "";
			}
			String productName = cartBean.getProductName()+ type +" " + cartBean.getBrand()+ cartBean.getCategory() + cartBean.getMaterial();
			productNameTextView.setText(productName);
			
			// Unit price times total count, e.g. price "12.5" with count 3 gives sumPrice 37.5,
			// formatted by StringUtils.getFinalPrice.
			productInfoTextView.setText(Global.SYMBOL + StringUtils.getFinalPrice(cartBean.getPrice()) + " x " + cartBean.getCountAll());
			double price = Double.valueOf(cartBean.getPrice());
			double sumPrice = price * cartBean.getCountAll();
			allPriceTextView.setText(Global.SYMBOL + StringUtils.getFinalPrice(String.valueOf(sumPrice)));
			
			// Lets the touch listener find this row's field by position with findViewWithTag.
			numEditText.setTag(selectPosition);
			// A "+" after the minimum is shown when the entry's photos do not all share one count.
			if (cartBean.isSame()) {
				numEditText.setText(String.valueOf(cartBean.getMinNum()));
			}else {
				numEditText.setText(String.valueOf(cartBean.getMinNum())+"+");
			}
			// Recycled rows drop any focus they carried from the entry they showed before.
			numEditText.clearFocus();
			
			// When the row being edited is rebound, for example after scrolling back, focus
			// returns, the "+" is stripped ("3+" becomes "3") and the cursor goes to the end so
			// typing continues.
			if ((lastSelectPosition != -1) && (lastSelectPosition ==position)) {
				Log.e("showProductInfoMsg", "showProductInfoMsg : "+lastSelectPosition+"--"+position);
				numEditText.requestFocus();
				String tempString = numEditText.getText().toString();
				if (tempString.endsWith("+")) {
					tempString = tempString.replace("+", "");
					numEditText.setText(tempString);
				}
				numEditText.setSelection(numEditText.getText().length());
			}
		}

		/**
		 * The entry bound last; async callbacks compare against it to drop stale results.
		 */
		private ShoppingCartBean cartBean = null;
		private double xRate = 0.0;
		private double yRate = 0.0;
		/**
		 * The overlay from the background URL, handed to the wood view together with sourceBitmap.
		 */
		private Bitmap topBitmap = null;
		private Bitmap sourceBitmap = null;

		/**
		 * Picks the background by the user photo's shape, landscape using the H URL and square or
		 * portrait the S URL, aligns the rates to that shape, sizes the view, then loads the
		 * background.
		 */
		private void startDownLoadBackground(Bitmap bitmap,final WoodProductView myView) {

			boolean direction = false;
			String path = "";
			int width = bitmap.getWidth();
			int heigth = bitmap.getHeight();
			if (width > heigth) {
				path = cartBean.getBackgroundURLH();
				direction = false;
			} else {
				path = cartBean.getBackgroundURLS();
				direction = true;
			}
			exchangeRate(direction);
			
			// The rates scale a square of this size: with size 100, xRate 4 and yRate 3 give
			// 100x75. Equal rates fall to the else branch and keep the square.
			int size = mContext.getResources().getDimensionPixelSize(R.dimen.shopping_listview_image_size);
			int sizeWidth = size;
			int sizeHeigth = size;
			if (xRate > yRate) {
				sizeHeigth = (int) ((sizeWidth * yRate) / xRate);
			}else {
				sizeWidth = (int) ((sizeHeigth * xRate) / yRate);
			}
			myView.setWoodProductViewLayout(sizeWidth, sizeHeigth);
			// sourceBitmap is read again when this second load returns, so both images come from
			// holder fields. It is dropped if the row was rebound to another entry meanwhile.
			final ShoppingCartBean woodBean = cartBean;
			NativeImageLoader.getInstance().loadNetworkImage(path, new NativeImageCallBack() {
				
				@Override
				public void onImageLoader(Bitmap bm, String imagePath) {
					topBitmap = bm;
					if (topBitmap !=null && woodBean == cartBean) {
						myView.setTopAndSourceImage(topBitmap, sourceBitmap);
					}
				}
			});
		}
		
		/**
		 * Square or portrait (true) forces xRate <= yRate, landscape (false) forces xRate >=
		 * yRate; e.g. a landscape photo with rates 2 and 3 ends with xRate 3 and yRate 2.
		 */
		private void exchangeRate(boolean direction) {
			if (direction) {
				if (xRate > yRate) {
					exchangeXYRate();
				}
			}
			
			if (!direction) {
				if (xRate < yRate) {
					exchangeXYRate();
				}
			}
		}

		/**
		 * Swaps the two holder rates in place; later sizing reads the swapped values.
		 */
		private void exchangeXYRate() {
			double temp = xRate;
			xRate = yRate;
			yRate = temp;
		}

		
		/**
		 * 根据JSONObject得到Rect对象
		 * @param j 用来转换成Rect对象，也就是需要显示的View对象的数据
		 * @param ratio 缩放比例
		 * @return 缩放后的区域
		 */
		private Rect getViewSizeByObject(JSONObject j,float ratio){
			// Scales keys x, y, w and h by ratio and truncates each; with x 10, w 50 and ratio 0.5
			// this gives left 5 and right 30. A missing key stops the fill, and the remaining
			// fields stay 0.
			Rect rect = new Rect();
			try {
				rect.left = (int) (j.getInt("x") * ratio);
				rect.top = (int) (j.getInt("y") * ratio);
				rect.right = rect.left + (int)(j.getInt("w") * ratio);
				rect.bottom = rect.top + (int)(j.getInt("h") * ratio);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return rect;
		}
		
		/**
		 * Fits the template's A area into the preview square, then places ring, color band,
		 * background, text and user photo with the same scale.
		 */
		private void resetCalendarViewLayout(ShoppingCartBean cartBean) {
			Log.e(TAG, "resetContentViewLayout");
			try {
				CalendarTemplateInfoDetailBean templateInfoDetailBean = new CalendarTemplateInfoDetailBean(new JSONObject(cartBean.getTemplateInfo()));
				
				float viewSize = mContext.getResources().getDimension(R.dimen.shopping_listview_image_size);
				float viewScale;
				
				
				float viewScaleW = viewSize / templateInfoDetailBean.getALocalWidth();
				float viewScaleH = viewSize / templateInfoDetailBean.getALocalHeight();
				
				// The smaller factor wins so the whole A area fits: size 200 with an A area of
				// 400x800 gives 0.5 and 0.25, so 0.25.
				if (viewScaleW>viewScaleH) {
					viewScale = viewScaleH;
				}else {
					viewScale = viewScaleW;
				}
				
				//A区的数据（根据网站的比例进行相对应的缩放）
				Rect aRect = getViewSizeByObject(templateInfoDetailBean.getALocal(), viewScale);
				
				//B区的数据（根据网站的比例进行相对应的缩放）
				Rect bRect = getViewSizeByObject(templateInfoDetailBean.getBLocal(), viewScale);
				
				//G区的数据（根据网站的比例进行相对应的缩放）
				Rect gRect = getViewSizeByObject(templateInfoDetailBean.getGLocal(), viewScale);

				//R区的数据（根据网站的比例进行相对应的缩放）
				Rect rRect = getViewSizeByObject(templateInfoDetailBean.getRLocal(), viewScale);
				
				//显示
				//1.根据缩放比例将布局参数设置好
				RelativeLayout.LayoutParams calendarParams = (android.widget.RelativeLayout.LayoutParams) calendarRLayout.getLayoutParams();
				// The calendar container takes the A area's size and offset; the other parts are
				// placed inside it.
				calendarParams.width = aRect.width();
				calendarParams.height = aRect.height();
				calendarParams.leftMargin = aRect.left;
				calendarParams.topMargin = aRect.top;
				
				//2.设置日历的布局参数
				calendarRLayout.setLayoutParams(calendarParams);
				
				//3.得到R区的布局参数
				RelativeLayout.LayoutParams ringParams = (android.widget.RelativeLayout.LayoutParams) ringImageView.getLayoutParams();
				ringParams.width = rRect.width();
				ringParams.height = rRect.height();
				ringParams.leftMargin = rRect.left;
				ringParams.topMargin = rRect.top;
				
				//4.设置R区的布局参数
				ringImageView.setLayoutParams(ringParams);
				// Clearing first keeps a recycled row from showing another entry's image until the
				// new one loads.
				ringImageView.setImageBitmap(null);
				ImageLoader.getInstance().displayImage(cartBean.getTempRing(), ringImageView);
				
				//5.得到B区的布局参数
				RelativeLayout.LayoutParams banParams = (android.widget.RelativeLayout.LayoutParams) banImageView.getLayoutParams();
				banParams.width = bRect.width();
				banParams.height = bRect.height();
				banParams.leftMargin = bRect.left;
				banParams.topMargin = bRect.top;
				
				//6.设置B区的布局参数
				banImageView.setLayoutParams(banParams);
				banImageView.setImageBitmap(null);
				ImageLoader.getInstance().displayImage(cartBean.getTempColor(), banImageView);
				
				//7.得到模板页面的具体信息
				
				//注意不同格式日历信息的获取方式
				CalendarTemplatePageBean pageDetailBean = new CalendarTemplatePageBean(templateInfoDetailBean.getPages().getJSONObject(0));
				
				//8.得到G区布局参数
				RelativeLayout.LayoutParams backParams = (android.widget.RelativeLayout.LayoutParams) backgroundCalendarImageView.getLayoutParams();
				backParams.width = gRect.width();
				backParams.height = gRect.height();
				backParams.leftMargin = gRect.left;
				backParams.topMargin = gRect.top;
				
				//9.设置G区的布局参数
				backgroundCalendarImageView.setLayoutParams(backParams);
				
				//10.拼接地址信息，设置底图
				String gaddress = Global.SERVER_URL.replace("HttpReq", pageDetailBean.getBackgroundImgUrl());
				backgroundCalendarImageView.setImageBitmap(null);
				ImageLoader.getInstance().displayImage(gaddress, backgroundCalendarImageView);
				
				//11.设置文字信息
				JSONObject textObject = pageDetailBean.getPText();
				// Text is laid out and filled only when the page's text object has a "textvalue"
				// key.
				if (textObject.has("textvalue")) {
					Rect textRect = getViewSizeByObject(textObject,viewScale);
					RelativeLayout.LayoutParams editTextParams = (android.widget.RelativeLayout.LayoutParams) userCalendarTextView.getLayoutParams();
					editTextParams.width = textRect.width();
					editTextParams.height = textRect.height();
					editTextParams.leftMargin = textRect.left;
					editTextParams.topMargin = textRect.top;
					userCalendarTextView.setLayoutParams(editTextParams);
					userCalendarTextView.setText(textObject.getString("textvalue"));
				}
				
				//12.设置图片信息
				JSONArray imgsArray = pageDetailBean.getUserImgs();
				// Every entry lays out the same single user ImageView, so the last entry's rect is
				// the one left on screen.
				for (int i = 0; i < imgsArray.length(); i++) {
					JSONObject object = imgsArray.getJSONObject(i);
					Rect rect = getViewSizeByObject(object,viewScale);
					
					RelativeLayout.LayoutParams userParams = (android.widget.RelativeLayout.LayoutParams) userCalendarImageView.getLayoutParams();
					userParams.width = rect.width();
					userParams.height = rect.height();
					// User image offsets are relative to the G area, so the G area's origin is
					// added.
					userParams.leftMargin = rect.left + gRect.left;
					userParams.topMargin = rect.top + gRect.top;
					userCalendarImageView.setLayoutParams(userParams);
					
					ShoppingPhotoBean shoppingPhotoBean =  new ShoppingPhotoBean(cartBean.getPhotoList().getJSONObject(0));
					final ImageBean imageBean = new ImageBean();
					ImageCropInfoBean cropBean = new ImageCropInfoBean();
					//照片的旋转角度、位置、及大小
					cropBean.setRotateAngle(shoppingPhotoBean.getRotate());
					cropBean.setLeft(shoppingPhotoBean.getcX());
					cropBean.setTop(shoppingPhotoBean.getcY());
					cropBean.setWidth(shoppingPhotoBean.getcW());
					cropBean.setHeight(shoppingPhotoBean.getcH());
					
					imageBean.setImageThumbnailPath(shoppingPhotoBean.getPhotoUrl());
					//照片的裁剪信息与是否已经裁剪过的标志
					imageBean.setCropBean(cropBean);
					imageBean.setEdit(shoppingPhotoBean.isCut());
					
					// The URL tag lets the callback find this view in the list view, and a row
					// rebound to another URL is no longer found.
					userCalendarImageView.setTag(imageBean.getImageThumbnailPath());
					NativeImageLoader.getInstance().loadNetworkImage(imageBean.getImageThumbnailPath(), new NativeImageCallBack() {
						
						@Override
						public void onImageLoader(Bitmap bm, String imagePath) {
							// bm only decides whether to draw; the shown bitmap is rebuilt by
							// getUserImage from the photo's local copy, cropped if edited.
							ImageView iv = (ImageView) mListView.findViewWithTag(imagePath);
							if (bm!=null && iv!=null) {
								iv.setImageBitmap(getUserImage(imageBean));
								iv.setScaleType(ScaleType.CENTER_CROP);
								iv.setClickable(true);
							}
						}
					});
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
		
		/**
		 * Like the calendar layout but scaled by the page background, inset by a one-pixel gap
		 * inside a border view, using the first user image slot and the first photo.
		 */
		private void resetLomoViewLayout(ShoppingCartBean cartBean) {
			Log.e(TAG, "resetLomoViewLayout");
			try {
				LomoTemplateInfoDetailBean templateInfoDetailBean = new LomoTemplateInfoDetailBean(new JSONObject(cartBean.getTemplateInfo()));
				LomoTemplatePageBean pageDetailBean = new LomoTemplatePageBean(templateInfoDetailBean.getPages().getJSONObject(0));
				
				int gap = 1;
				float viewSize = mContext.getResources().getDimension(R.dimen.shopping_listview_image_size);
				float viewScale;
				// The gap is taken off both sides before scaling: size 102 with a 200x100
				// background gives 0.5 and 1, so 0.5.
				float viewScaleW = (viewSize-2*gap) / pageDetailBean.getBackgroundWidth();
				float viewScaleH = (viewSize-2*gap) / pageDetailBean.getBackgroundHeight();
				if (viewScaleW>viewScaleH) {
					viewScale = viewScaleH;
				}else {
					viewScale = viewScaleW;
				}
				
				
				//显示：
				/*
				 * 1.背底
				 * 2.图片
				 * 3.文字
				 */
				//1.背底
				Rect backgroundImgRect = getViewSizeByObject(pageDetailBean.getBackgroundImg(), viewScale);
				RelativeLayout.LayoutParams backParams = (LayoutParams) backgroundLomoImageView.getLayoutParams();
				backParams.width = backgroundImgRect.width();
				backParams.height = backgroundImgRect.height();
				backParams.leftMargin = backgroundImgRect.left + gap;
				backParams.topMargin = backgroundImgRect.top + gap;
				backgroundLomoImageView.setLayoutParams(backParams);
				ImageLoader.getInstance().displayImage(pageDetailBean.getBackgroundImgUrl(), backgroundLomoImageView);
				Log.e("--back--", backParams.leftMargin+"-"+backParams.leftMargin+"-"+backParams.width+"-"+backParams.height);
				
				//边框
				RelativeLayout.LayoutParams bornerParams = (LayoutParams) bornerLomoImageView.getLayoutParams();
				// The border is the background rect grown by the gap on every side and left
				// unshifted, so the background sits one pixel inside it.
				bornerParams.width = backgroundImgRect.width()+gap*2;
				bornerParams.height = backgroundImgRect.height()+gap*2;
				bornerParams.leftMargin = backgroundImgRect.left;
				bornerParams.topMargin = backgroundImgRect.top;
				bornerLomoImageView.setLayoutParams(bornerParams);
				Log.e("resetLomoViewLayout", bornerParams.leftMargin+" - "+bornerParams.topMargin+" - "+bornerParams.width+" - "+bornerParams.height);
				
				//2.图片
				//图片信息（根据网站的比例进行相对应的缩放）
				Rect demoRect = getViewSizeByObject(pageDetailBean.getUserImgs().getJSONObject(0), viewScale);
				RelativeLayout.LayoutParams userParams = (LayoutParams) userLomoImageView.getLayoutParams();
				userParams.width = demoRect.width();
				userParams.height = demoRect.height();
				userParams.leftMargin = demoRect.left+gap;
				userParams.topMargin = demoRect.top+gap;
				userLomoImageView.setLayoutParams(userParams);
				
				
				ShoppingPhotoBean shoppingPhotoBean =  new ShoppingPhotoBean(cartBean.getPhotoList().getJSONObject(0));
				final ImageBean imageBean = new ImageBean();
				ImageCropInfoBean cropBean = new ImageCropInfoBean();
				//照片的旋转角度、位置、及大小
				cropBean.setRotateAngle(shoppingPhotoBean.getRotate());
				cropBean.setLeft(shoppingPhotoBean.getcX());
				cropBean.setTop(shoppingPhotoBean.getcY());
				cropBean.setWidth(shoppingPhotoBean.getcW());
				cropBean.setHeight(shoppingPhotoBean.getcH());
				
				imageBean.setImageThumbnailPath(shoppingPhotoBean.getPhotoUrl());
				//照片的裁剪信息与是否已经裁剪过的标志
				imageBean.setCropBean(cropBean);
				imageBean.setEdit(shoppingPhotoBean.isCut());
				
				userLomoImageView.setTag(imageBean.getImageThumbnailPath());
				NativeImageLoader.getInstance().loadNetworkImage(imageBean.getImageThumbnailPath(), new NativeImageCallBack() {
					
					@Override
					public void onImageLoader(Bitmap bm, String imagePath) {
						// Like the calendar path, the URL tag set just above must still match, so a
						// late load does not overwrite a row rebound to another photo.
						if (bm!=null && imagePath.equals(userLomoImageView.getTag())) {
							userLomoImageView.setImageBitmap(getUserImage(imageBean));
							userLomoImageView.setScaleType(ScaleType.CENTER_CROP);
						}
					}
				});
				
				
				//3.文字
                JSONObject textObject = pageDetailBean.getPText();
				// As for the calendar, text is placed only when "textvalue" is present; the text
				// itself comes from the page bean.
				if (textObject.has("textvalue")) {
					Rect demoEditRect = getViewSizeByObject(pageDetailBean.getPText(), viewScale);
					RelativeLayout.LayoutParams userTextParams = (LayoutParams) userLomoTextView.getLayoutParams();
					userTextParams.width = demoEditRect.width();
					userTextParams.height = demoEditRect.height();
					userTextParams.leftMargin = demoEditRect.left+gap;
					userTextParams.topMargin = demoEditRect.top+gap;
					userLomoTextView.setLayoutParams(userTextParams);
					userLomoTextView.setText(pageDetailBean.getPTextValue());
					Log.e("--edit--", userTextParams.leftMargin+"-"+userTextParams.topMargin+"-"+userTextParams.width+"-"+userTextParams.height);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
		
		/**
		 * Rebuilds the user photo from the locally stored copy of its URL and applies the saved
		 * rotation and crop only when the photo was marked as edited.
		 */
		private Bitmap getUserImage(final ImageBean imageBean){
			String filePath = imageBean.getImageThumbnailPath();
			String imageLocalPath = ImageUtils.getImageLocalPath(filePath);
			Bitmap bitmap = ImageUtils.getNetworkImageBitmap(imageLocalPath);
			if (imageBean.isEdit()) {
				bitmap = getCropUserImage(bitmap,imageBean.getCropBean());
			}
			
			return bitmap;
		}
		
		/**
		 * Crop fields are fractions of the bitmap after rotation: 1000x800 with left 0.1, top 0.2,
		 * width 0.5 and height 0.5 gives a 500x400 cut at (100,160).
		 */
		private Bitmap getCropUserImage(Bitmap bitmap, ImageCropInfoBean imageCropInfoBean) {
			// A zero angle skips the extra bitmap copy; a 90 degree turn swaps the dimensions that
			// the crop fractions then apply to.
			if (imageCropInfoBean.getRotateAngle() !=0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(imageCropInfoBean.getRotateAngle(), bitmap.getWidth()/2, bitmap.getHeight()/2);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}

			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int cutLeftX = (int) (width * imageCropInfoBean.getLeft());
			int cutLeftY = (int) (height * imageCropInfoBean.getTop());
			width = (int) (width * imageCropInfoBean.getWidth());
			height = (int) (height * imageCropInfoBean.getHeight());
			return Bitmap.createBitmap(bitmap, cutLeftX, cutLeftY, width,height);
		}
	}
}
