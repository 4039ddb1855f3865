/*
 * Shows the signed-in user's shopping cart, lets them change quantities, select rows, delete rows
 * and move on to checkout. Each time the screen resumes with isRefresh set, it requests the
 * address list and the activity list. A successful activity reply parses the promotions and then
 * requests the cart, so the cart rows can take product rebates. Every server reply arrives in
 * callFinish, which tells requests apart by the call id stored for each one. List rows talk back
 * through shoppingCartHandler, keyed by row position. Quantity edits resend the whole cart.
 * Deletes run one server call per selected row.
 */
package com.brivara.digitalprint.activity.shopping;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.activity.PPtakeMainActivity;
import com.brivara.digitalprint.activity.addr.EditAddrActivity;
import com.brivara.digitalprint.activity.order.OrderConfirmActivity;
import com.brivara.digitalprint.adapter.ShoppingCartAdapter;
import com.brivara.digitalprint.bean.ActivityBean;
import com.brivara.digitalprint.bean.DelCartBean;
import com.brivara.digitalprint.bean.ShoppingCartBean;
import com.brivara.digitalprint.bean.UserAddrBean;
import com.brivara.digitalprint.bean.response.ActivityResponseBean;
import com.brivara.digitalprint.bean.response.EditShoppingCartResponseBean;
import com.brivara.digitalprint.bean.response.ShoppingCartResponseBean;
import com.brivara.digitalprint.bean.response.UserAddrListResponseBean;
import com.brivara.digitalprint.coupon.CouponTool;
import com.brivara.digitalprint.manager.PPtakeManager;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.utils.ClickUtils;
import com.brivara.digitalprint.utils.PPtakeLog;
import com.brivara.digitalprint.utils.StringUtils;
import com.brivara.digitalprint.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CallServiceListener so that every PPtakeCallService created here, with this activity
 * as listener, reports its result to callFinish.
 */
public class ShoppingCartActivity extends BaseActivity implements
		CallService.CallServiceListener {
	public static final String TAG = ShoppingCartActivity.class.getSimpleName();

	/**
	 * These request codes are passed to startActivityForResult when a row's detail screen is
	 * opened. onActivityResult compares against them to learn which screen came back.
	 */
	public static final int PRINT_DETAIL_REQUEST_CODE = 2321;// 在ActivityResult中用到的列表环进入对应商品的参数
	public static final int WOOD_DETAIL_REQUEST_CODE = 2338;
	public static final int CALENDAR_DETAIL_REQUEST_CODE = 2355;
	public static final int PHOTOGRAPH_DETAIL_REQUEST_CODE = 2372;
	public static final int IDPHOTO_DETAIL_REQUEST_CODE = 2389;
	public static final int LOMO_DETAIL_REQUEST_CODE = 2406;// 判断是哪个界面在onActivityResult界面返回
	// 红包活动相关
	private RelativeLayout activityRelativeLayout;// 活动的view
	/**
	 * Filled with the comma-joined contents of the h0001 entries in the activity list, and hidden
	 * when there are none. h0002ActivityTextView below works the same way for h0002.
	 */
	private TextView h0001ActivityTextView;// 用户收到的h0001表头活动
	private TextView h0002ActivityTextView;// 用户收到的h0002表头活动
	/**
	 * Shows the discounted total of the selected rows. Its text is also passed on as "TotalPrice"
	 * at checkout.
	 */
	private TextView activityPriceTextView;
	private TextView initPriceNoticeTextView;
	/**
	 * Replaced on every activity reply, and forwarded as "ActivityList" to the order confirm or
	 * address screen. It stays null until the first successful activity reply.
	 */
	private JSONArray activityArray = null;// 活动提示的json
	/**
	 * Product rebate entries. initShoppingCartListView applies each one to the cart rows whose
	 * product id matches.
	 */
	private List<ActivityBean> h0003ActivityList = new ArrayList<ActivityBean>();// h0003 商品立减活动的列表

	private ListView shoppingCartListView;
	private View footerView;
	private Button goShoppingBtn;// footer前往购物的button
	private Button delCartBtn;// header of the listView
	private Button payCartBtn;
	private Button selectAllBtn;
	private Button goMainBtn;
	private ImageView selectAllImageView;
	private ShoppingCartAdapter shoppingCartAdapter;
	/**
	 * Rows in list order. msg.arg1 from the adapter and DelCartBean positions are indexes into
	 * this list, so removing a row shifts the index of every row after it.
	 */
	private List<ShoppingCartBean> shoppingCartBeanList = new ArrayList<ShoppingCartBean>();// 剩下的
	/**
	 * Holds either the row opened for detail (the live object) or a copy taken just before a
	 * quantity change. The edit callback writes it back at selectPosition when the server rejects
	 * the edit.
	 */
	private ShoppingCartBean selectedCartBean = null;// 选中的对象
	/**
	 * Cart ids with positions, rebuilt on detail open, delete and pay. During a delete pass it is
	 * the queue of rows still to delete. On reload it decides which rows come back selected.
	 */
	private List<DelCartBean> selectedCartList = new ArrayList<DelCartBean>();// 选中的对象的List
	private List<UserAddrBean> userAddrBeanList = new ArrayList<UserAddrBean>();
	/**
	 * True while a delete pass is running. It makes delShoppingCartList continue after each reply,
	 * and it makes getBeforeSelectState default rows to unselected.
	 */
	private boolean isDelShoppingCart = false;
	/**
	 * Each request keeps a caller and call id pair. callFinish matches on the id and nulls the
	 * caller, and onDestroy cancels any caller still set.
	 */
	private PPtakeCallService getActivityCaller = null;
	private int getActivityCallId = 0;
	private PPtakeCallService getShoppingCartCaller = null;
	private int getShoppingCartCallId = 0;
	private PPtakeCallService getUserAddrCaller = null;
	private int getUserAddrCallId = 0;
	private PPtakeCallService delShoppingCartCaller = null;
	private int delShoppingCartCallId = 0;
	private PPtakeCallService editShoppingCartCaller = null;
	private int editShoppingCartCallId = 0;
	/**
	 * Index of the row last opened or edited. The detail result and an edit rollback both act on
	 * this index.
	 */
	private int selectPosition = -1;

	// emptyxml
	private RelativeLayout emptyRelativeLayout;
	/**
	 * Starts true so the first onResume loads everything. onPause sets it back to true, and
	 * onActivityResult clears it so that returning from a detail screen keeps the current list
	 * without a reload.
	 */
	private boolean isRefresh = true;

	/**
	 * A no-argument Handler binds to the looper of the thread that builds it, here the UI thread
	 * during activity construction. Because of that, the adapter's messages can touch views
	 * directly.
	 */
	@SuppressLint("HandlerLeak")
	// 处理列表项发来的消息：加减张数、勾选商品、查看商品详情，arg1为列表位置
	private Handler shoppingCartHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ShoppingCartAdapter.SHOPPING_ADD:// 增加张数
				// getMinNum serves as the row's current count. Adding stops at 9999, so a row
				// showing 9999 ignores further taps.
				int addNum = shoppingCartBeanList.get(msg.arg1).getMinNum();
				if (addNum < 9999) {
					changeEditShoppingCartNum(msg.arg1, addNum + 1);
				}
				break;
			case ShoppingCartAdapter.SHOPPING_MINUS:// 减少张数
				int minusNum = shoppingCartBeanList.get(msg.arg1).getMinNum();
				// A count of 1 is the floor: minus on 1 does nothing, and minus on 2 sends 1.
				if (minusNum != 1) {
					changeEditShoppingCartNum(msg.arg1, minusNum - 1);
				}
				break;
			case ShoppingCartAdapter.SHOPPING_SELECT:// 切换勾选状态
				int pos = msg.arg1;
				boolean select = shoppingCartBeanList.get(pos).isSelected();
				shoppingCartBeanList.get(pos).setIsSelected(!select);
				// The same list is handed back to the adapter before the redraw. Then the totals
				// and the select-all and delete buttons are recomputed from the new selection.
				shoppingCartAdapter.setCartBeans(shoppingCartBeanList);
				shoppingCartAdapter.notifyDataSetChanged();
				refreshMoneyTextViewContent();
				refeshSelectAllBtnBackground();
				break;
			case ShoppingCartAdapter.SHOPPING_NEXT:// 进入商品详情
				// Records the currently selected rows in list order before the detail screen
				// opens. If the screen later reloads, getBeforeSelectState uses this to keep those
				// rows selected.
				selectedCartList.clear();
				for (int i = 0; i < shoppingCartBeanList.size(); i++) {
					if (shoppingCartBeanList.get(i).isSelected()) {
						DelCartBean delBean = new DelCartBean();
						delBean.setShoppingCartID(shoppingCartBeanList.get(i)
								.getShoppingCartID());
						delBean.setPosition(i);
						selectedCartList.add(delBean);
					}
				}
				selectPosition = msg.arg1;
				selectedCartBean = shoppingCartBeanList.get(selectPosition);
				Log.e("333333333333333333333333", selectedCartBean
						.getProductType());
				// Opens a different detail screen for types 1, 3, 4, 5, 7 and 9. Any other type,
				// such as 6, starts nothing, although selectPosition and selectedCartBean are
				// still set.
				if (selectedCartBean.getProductType().equals("1")) {// 1：照片;
					Intent detail = new Intent(ShoppingCartActivity.this,
							ShoppingPrintDetailActivity.class);
					detail.putExtra("shoppingProductInfo", selectedCartBean
							.toDetailJSONObject().toString());
					startActivityForResult(detail, PRINT_DETAIL_REQUEST_CODE);
				} else if (selectedCartBean.getProductType().equals("3")) {// 3:
																			// 木质相框
					Intent wPreview = new Intent(ShoppingCartActivity.this,
							ShoppingWoodPreviewActivity.class);
					wPreview.putExtra("shoppingProductInfo", selectedCartBean
							.toConfirmJSONObject().toString());
					startActivityForResult(wPreview, WOOD_DETAIL_REQUEST_CODE);
				} else if (selectedCartBean.getProductType().equals("4")) {// 4:
																			// 日历明细

					Intent cPreview = new Intent(ShoppingCartActivity.this,
							ShoppingCalendarPreviewActivity.class);
					cPreview.putExtra("startDate", selectedCartBean
							.getStartMonth());
					cPreview.putExtra("templateInfo", selectedCartBean
							.getTemplateInfo());
					cPreview.putExtra("templateRing", selectedCartBean
							.getTempRing());
					cPreview.putExtra("templateColor", selectedCartBean
							.getTempColor());
					cPreview
							.putExtra("imageArray", selectedCartBean
									.getPhotoList().toString());
					startActivityForResult(cPreview,
							CALENDAR_DETAIL_REQUEST_CODE);
				} else if (selectedCartBean.getProductType().equals("5")) {

					Intent lPreview = new Intent(ShoppingCartActivity.this,
							ShoppingLomoPreviewActivity.class);
					lPreview.putExtra("templateInfo", selectedCartBean
							.getTemplateInfo());
					lPreview
							.putExtra("imageArray", selectedCartBean
									.getPhotoList().toString());
					startActivityForResult(lPreview, LOMO_DETAIL_REQUEST_CODE);
				} else if (selectedCartBean.getProductType().equals("7")) {// 7：证件照
					Intent idIntent = new Intent(ShoppingCartActivity.this,
							ShoppingIDPhotoViewActivity.class);
					// The ID photo screen gets only the first photo's URL. If that JSON read
					// fails, the screen still starts without the extra.
					try {
						Log.e(
								"PictureUrl",
								selectedCartBean.getPhotoList().getJSONObject(
										0).getString("PhotoURL")
										+ "-------");
						idIntent.putExtra("PictureUrl", selectedCartBean
								.getPhotoList().getJSONObject(0).getString(
										"PhotoURL").toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					startActivityForResult(idIntent, IDPHOTO_DETAIL_REQUEST_CODE);
				} else if (selectedCartBean.getProductType().equals("9")) {// 9：照片
					Intent pPreview = new Intent(ShoppingCartActivity.this,
							ShoppingPhotographPreviewActivity.class);
					pPreview.putExtra("ProductName", selectedCartBean
							.getProductName());
					pPreview.putExtra("Price", selectedCartBean.getOPrice());
					pPreview.putExtra("CouponPrice", selectedCartBean
							.getPrice());
					pPreview.putExtra("ProductInfoURL", selectedCartBean
							.getProductInfoUrl());
					startActivityForResult(pPreview,
							PHOTOGRAPH_DETAIL_REQUEST_CODE);
				}
				break;
			case ShoppingCartAdapter.SHOPPING_CHANGED:// 直接修改张数
				// Resends the count already in the row, for a value typed directly into the list
				// item.
				changeEditShoppingCartNum(msg.arg1, shoppingCartBeanList.get(msg.arg1).getMinNum());
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_shoppingcart);
		setTitle("购物车");
		intiShoppingCartActivity();
		// Clears the shared selected print product whenever the cart opens.
		Global.selectedPrintProduct = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isRefresh) {
			// The address and activity requests go out together. The cart request is not sent
			// here: it is chained from the activity reply.
			getUserAddrList();
			getActivity();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isRefresh = true;
	}

	@Override
	public void backToParent(View view) {
		PPtakeLog.e(TAG, "backToParent");
		PPtakeLog.e(TAG, Global.SDK_FOR + "－"
				+ PPtakeManager.getInstance().getProductType());
		// Only when SDK_FOR is WO_YUN and the manager's product type is not "main" does back
		// return to the parent context's class. Every other case returns to PPtakeMainActivity.
		if (Global.SDK_FOR.equals(Global.WO_YUN)) {
			if (!PPtakeManager.getInstance().getProductType().equals("main")) {
				Intent intent = new Intent(ShoppingCartActivity.this,
						PPtakeManager.getInstance().getParentContext()
								.getClass());
				PPtakeLog.e(TAG, PPtakeManager.getInstance().getParentContext()
						.getClass());
				// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target, and
				// finishes what is above it in the task, instead of stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else {
				Intent intent = new Intent(ShoppingCartActivity.this,
						PPtakeMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		} else {
			Intent intent = new Intent(ShoppingCartActivity.this,
					PPtakeMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancels every request still in flight so that none of them calls back into a destroyed
		// activity.
		dismissProgressDialog();
		if (getActivityCaller != null) {
			getActivityCaller.cancelCallService(getActivityCallId);
			getActivityCaller = null;
		}
		if (getShoppingCartCaller != null) {
			getShoppingCartCaller.cancelCallService(getShoppingCartCallId);
			getShoppingCartCaller = null;
		}
		if (getUserAddrCaller != null) {
			getUserAddrCaller.cancelCallService(getUserAddrCallId);
			getUserAddrCaller = null;
		}
		if (delShoppingCartCaller != null) {
			delShoppingCartCaller.cancelCallService(delShoppingCartCallId);
			delShoppingCartCaller = null;
		}
		if (editShoppingCartCaller != null) {
			editShoppingCartCaller.cancelCallService(editShoppingCartCallId);
			editShoppingCartCaller = null;
		}

		super.onDestroy();
	}

	/**
	 * 初始化shoppingCartActivity中的控件
	 */
	private void intiShoppingCartActivity() {
		// Finds the views and wires every button to the single clickListener. The go-shopping
		// button lives in a footer inflated against the list, so it scrolls after the last row.
		setBackRelativeLayoutVisibility(true);// intial the back btn layout
		activityRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_activityShoppingCart_activityContent);
		h0001ActivityTextView = (TextView) findViewById(R.id.textView_activityShoppingCart_h0001Activity);
		h0002ActivityTextView = (TextView) findViewById(R.id.textView_activityShoppingCart_h0002Activity);

		selectAllBtn = (Button) findViewById(R.id.button_activityShoppingCart_header_navigation_selectall);
		selectAllBtn.setOnClickListener(clickListener);// intial the selectallbtn
		selectAllImageView = (ImageView) findViewById(R.id.imageView_activityShoppingCart_header_navigation);

		goMainBtn = (Button) findViewById(R.id.button_activityShoppingCart_empty);
		goMainBtn.setOnClickListener(clickListener);
		delCartBtn = (Button) findViewById(R.id.button_activityShoppingCart_header_navigation_delCart);
		delCartBtn.setOnClickListener(clickListener);
		payCartBtn = (Button) findViewById(R.id.button_activityShoppingCart_payCart);
		payCartBtn.setOnClickListener(clickListener);

		activityPriceTextView = (TextView) findViewById(R.id.textView_activityShoppingCart_activityPrice);
		initPriceNoticeTextView = (TextView) findViewById(R.id.textView_activityShoppingCart_initPriceNotice);
		// Totals start at zero until the first cart reply calls refreshMoneyTextViewContent.
		activityPriceTextView.setText("0");
		initPriceNoticeTextView.setText("\u00a50");

		shoppingCartListView = (ListView) findViewById(R.id.listView_activityShoppingCart);
		footerView = getLayoutInflater().inflate(
				R.layout.footer_shoppingcart, shoppingCartListView, false);
		goShoppingBtn = (Button) footerView
				.findViewById(R.id.button_footerShoppingCart_goShopping);
		goShoppingBtn.setOnClickListener(clickListener);
		shoppingCartListView.addFooterView(footerView);

		emptyRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_activityShoppingCart_empty);
	}

	private void getActivity() {
		// Only a status-1 reply leads on to initActivityBeanList and from there to the cart
		// request. A network error or any other status leaves the cart unloaded.
		showProgressDialog();
		getActivityCaller = new PPtakeCallService(this);
		JSONObject activityObject = new JSONObject();
		try {
			activityObject.put("Afor", Global.SDK_FOR);
			Log.e("activityObject", activityObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The returned id is how callFinish recognizes this reply.
		getActivityCallId = getActivityCaller.callOAService("",
				"GetActivityReq", activityObject);
	}

	/**
	 * 获取购物车
	 */
	private void getShoppingCartList() {
		Log.e(TAG, "getShoppingCartList");
		showProgressDialog();
		getShoppingCartCaller = new PPtakeCallService(this);
		JSONObject cartObject = new JSONObject();
		try {
			// If userInfo lacks UserID, getString throws before either key is added, and the
			// request still goes out with an empty body.
			cartObject.put("UserID", Global.userInfo.getString("UserID"));
			cartObject.put("CartType", Global.SDK_FOR);
			Log.e("cartObject", cartObject.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		getShoppingCartCallId = getShoppingCartCaller.callOAService("",
				"GetShoppingCartListReq", cartObject);
	}

	/**
	 * 获取地址列表
	 */
	private void getUserAddrList() {
		Log.e(TAG, "getUserAddrList");
		getUserAddrCaller = new PPtakeCallService(this);
		JSONObject addrObject = new JSONObject();
		try {
			addrObject.put("UserID", Global.userInfo.getString("UserID"));
			Log.e("cartObject", addrObject.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		getUserAddrCallId = getUserAddrCaller.callOAService("",
				"GetUserAddrListReq", addrObject);
		// The address and activity requests both show the dialog, and callFinish dismisses it on
		// the first reply, whichever request that reply belongs to.
		showProgressDialog();
	}

	/**
	 * 删除第一个购物项
	 */
	private void delShoppingCartList() {
		Log.e(TAG, "delShoppingCart");
		// Does nothing unless a delete pass runs (confirmed in the dialog, or a line emptied in the
		// photo detail screen). With no entries left, it clears the flag, sets the select-all and
		// delete buttons from the rows left and shows the empty layout if every row is gone.
		// Otherwise it sends the head entry, which is the highest remaining row.
		if (isDelShoppingCart) {
			if (selectedCartList.size() == 0) {
				isDelShoppingCart = false;
				refeshSelectAllBtnBackground();
				if (shoppingCartBeanList.size() == 0) {
					showEmptyShoppingXML(true);
				}
			} else {
				delShoppintCartByID(selectedCartList.get(0).getShoppingCartID());
			}
		}
	}

	/**
	 * 通过cartID删除购物车
	 */
	private void delShoppintCartByID(String id) {
		// Sends one CartID per call. The reply handler in callFinish removes the queue head and
		// calls delShoppingCartList to send the next one.
		showProgressDialog();
		delShoppingCartCaller = new PPtakeCallService(this);
		JSONObject delObject = new JSONObject();
		try {
			delObject.put("CartID", id);
			delObject.put("UserID", Global.userInfo.getString("UserID"));
			Log.e("delObject", delObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		delShoppingCartCallId = delShoppingCartCaller.callOAService("",
				"DelShoppingCartReq", delObject);
	}

	/**
	 * 修改购物车张数
	 */
	private void editShoppingCart() {
		Log.e(TAG, "editShoppingCart");
		// Sends every row, not just the changed one, as a JSON array turned into a string under
		// ShoppingCartList.
		editShoppingCartCaller = new PPtakeCallService(this);
		JSONObject editObject = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			for (int i = 0; i < shoppingCartBeanList.size(); i++) {
				array.put(shoppingCartBeanList.get(i).toEditJSONObject());
			}
			editObject.put("ShoppingCartList", array.toString());
			Log.e("editObject", editObject.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		editShoppingCartCallId = editShoppingCartCaller.callOAService("",
				"EditShoppingCartReq", editObject);
		Log.e("editObject    " + editShoppingCartCallId, editObject.toString());
	}

	/**
	 * change the productNum of the editcartBean
	 * 
	 * @param index
	 * @param newNum
	 */
	private void changeEditShoppingCartNum(int index, int newNum) {
		// Remembers a copy of the row as it was, so the edit callback can write selectedCartBean
		// back at selectPosition if the server refuses the change.
		showProgressDialog();
		selectPosition = index;
		// The copy is taken before the row is changed below, so it holds the old count for a
		// rollback.
		selectedCartBean = shoppingCartBeanList.get(index).copy();
		ShoppingCartBean cartBean = shoppingCartBeanList.get(index);
		Log.e("-------", cartBean.toConfirmJSONObject().toString());
		JSONArray array = cartBean.getPhotoList();
		// Photo prints store the count on each photo: every entry's PhotoNum becomes newNum. For
		// example, changing a three-photo row from 2 to 3 writes "3" into all three entries.
		if (cartBean.getProductType().equals("1")) {// 1：照片;
			try {
				for (int i = 0; i < array.length(); i++) {
					array.getJSONObject(i).put("PhotoNum",
							String.valueOf(newNum));
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			cartBean.setPhotoList(array);
		} else if (cartBean.getProductType().equals("3")) {// 3: 木质相框
			// Types 3, 4, 5, 6, 7 and 9 keep the count in Number. Any other type is left unchanged
			// but is still sent with the cart.
			cartBean.setNumber(String.valueOf(newNum));
			cartBean.setPhotoList(array);
		} else if (cartBean.getProductType().equals("4")) {// 4: 日历明细
			cartBean.setNumber(String.valueOf(newNum));
			cartBean.setPhotoList(array);
		} else if (cartBean.getProductType().equals("5") || cartBean.getProductType().equals("6")) {// 5: LOMO卡, 6: 礼品
			cartBean.setNumber(String.valueOf(newNum));
			cartBean.setPhotoList(array);
		} else if (cartBean.getProductType().equals("7")) {// 7：证件照
			cartBean.setNumber(String.valueOf(newNum));
			cartBean.setPhotoList(array);
		} else if (cartBean.getProductType().equals("9")) {// 9：照片
			cartBean.setNumber(String.valueOf(newNum));
			cartBean.setPhotoList(array);
		}

		// The row is already changed locally, so the list shows the new count before the server
		// answers. A rejection restores the copy.
		editShoppingCart();
	}

	/**
	 * 根据活动的json初始化activity的界面
	 * 
	 * @param array
	 *            h0001红包、h0002满减、h0003商品立减
	 */
	private void initActivityBeanList(JSONArray array) {
		Log.e(TAG, "initActivityBeanList");
		// The forwarded activity list is reset to an empty array, so an empty reply leaves
		// checkout with "[]".
		activityArray = new JSONArray();
		if (array.length() != 0) {
			String activityH0001 = "";
			String activityH0002 = "";
			activityArray = array;
			h0003ActivityList.clear();
			ActivityBean activityBean;
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject object = array.getJSONObject(i);
					PPtakeLog.e("ActivityBean", i + " - " + object.toString());
					activityBean = new ActivityBean(object);
					if (activityBean.getCouponCode().equals("h0001")) {
						// Each matching entry is appended with a leading comma. For example,
						// contents A and B give ",A,B", and the first character is stripped below,
						// giving "A,B".
						activityH0001 += "," + activityBean.getAcontent();// 红包活动内容用逗号拼接
					} else if (activityBean.getCouponCode().equals("h0002")) {
						activityH0002 += "," + activityBean.getAcontent();// 满减活动内容用逗号拼接
					} else if (activityBean.getCouponCode().equals("h0003")) {
						h0003ActivityList.add(activityBean);// 商品立减在产品信息有着落，因而不用在此处显示
					}
				} catch (JSONException e) {
					e.printStackTrace();
					PPtakeLog.e("initUserAddrBeanList", e.getMessage());
				}
			}
			if (!activityH0001.equals("")) {
				activityH0001 = activityH0001.substring(1);
			}
			if (!activityH0002.equals("")) {
				activityH0002 = activityH0002.substring(1);
			}
			// The banner shows when at least one of the two texts is non-empty. An empty text
			// hides only its own line.
			if (activityH0001.equals("") && activityH0002.equals("")) {
				activityRelativeLayout.setVisibility(View.GONE);
			} else {
				activityRelativeLayout.setVisibility(View.VISIBLE);
				h0001ActivityTextView.setVisibility(View.VISIBLE);
				h0002ActivityTextView.setVisibility(View.VISIBLE);
				h0001ActivityTextView.setText(activityH0001);
				h0002ActivityTextView.setText(activityH0002);
				if (activityH0001.equals("")) {// 如果其中一个内容为“” 则隐藏该一行
					h0001ActivityTextView.setVisibility(View.GONE);
				}
				if (activityH0002.equals("")) {// 如果其中一个内容为“” 则隐藏该一行
					h0002ActivityTextView.setVisibility(View.GONE);
				}
			}
		} else {
			PPtakeLog.e("ActivityBean", "activitylist is null");
			activityRelativeLayout.setVisibility(View.GONE);
		}
		// Always fetches the cart at the end, so the h0003 list is ready when the rows are built.
		getShoppingCartList();
	}

	/**
	 * 初始化用户地址列表
	 * 
	 * @param array
	 */
	private void initUserAddrBeanList(JSONArray array) {
		Log.e(TAG, "initUserAddrBeanList");
		userAddrBeanList.clear();// 每次回到购物车都重新取地址，旧的不留
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject object = array.getJSONObject(i);
				UserAddrBean addrBean = new UserAddrBean(object);
				userAddrBeanList.add(addrBean);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("initUserAddrBeanList", e.getMessage());
			}
		}
	}

	/**
	 * 初始化shoppingcart的productList
	 * 
	 * @param array
	 */
	@SuppressLint("NewApi")
	private void initShoppingCartListView(JSONArray array) {
		// Rows are rebuilt from scratch on each reply.
		shoppingCartBeanList.clear();
		if (array.length() == 0) {
			showEmptyShoppingXML(true);
		} else {
			showEmptyShoppingXML(false);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object;
				try {
					object = array.getJSONObject(i);
					Log.e(TAG, "i : " + object.toString());
					ShoppingCartBean cartBean = new ShoppingCartBean(object);
					// Restores the previous selection by cart id. If nothing was recorded, every
					// row starts selected unless a delete pass is active.
					cartBean.setIsSelected(getBeforeSelectState(cartBean
							.getShoppingCartID()));
					// A row can match several rebate entries, and each match is applied in turn
					// through CouponTool.h0003_change.
					for (ActivityBean activityBean : h0003ActivityList) {
						if (cartBean.getProductID().equals(
								activityBean.getProductid())) {
							CouponTool.h0003_change(cartBean, activityBean);
						}
					}
					shoppingCartBeanList.add(cartBean);
					PPtakeLog.e("initShoppingCartListView", cartBean
							.toConfirmJSONObject().toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("initShoppingCartListView", e.getMessage());
				}
			}
		}
		// A new adapter is created on each load, carrying the handler so that rows can post
		// SHOPPING_* messages.
		shoppingCartAdapter = new ShoppingCartAdapter(ShoppingCartActivity.this,
				shoppingCartBeanList, shoppingCartListView, shoppingCartHandler);
		shoppingCartListView.setAdapter(shoppingCartAdapter);
		// Totals and the header buttons are computed from the rows just built, after any restored
		// selection.
		refreshMoneyTextViewContent();
		refeshSelectAllBtnBackground();
	}

	/**
	 * 设置空页面（空购物车）的显示隐藏，pay，goshopping的可不可用
	 */
	@SuppressLint("NewApi")
	private void showEmptyShoppingXML(boolean flag) {
		if (flag) {
			emptyRelativeLayout.setVisibility(View.VISIBLE);// empty
			// Disables delete, pay and select-all, because no rows are shown.
			delCartBtn.setClickable(false);// 删除按钮的可用性
			delCartBtn.setTextColor(getResources().getColor(R.color.text_949494));
			payCartBtn.setClickable(false);// 付款按钮的可用性
			payCartBtn.setBackground(getResources()
					.getDrawable(R.drawable.pay_no));
			selectAllBtn.setClickable(false);// 全选按钮的可用性
			selectAllImageView
					.setBackgroundResource(R.drawable.shopping_uncheck);
			shoppingCartListView.setVisibility(View.GONE);// listview

		} else {
			emptyRelativeLayout.setVisibility(View.GONE);
			// Also empties the row list. initShoppingCartListView calls this before adding rows,
			// so the rows it adds afterwards are kept.
			shoppingCartBeanList.clear();
			delCartBtn.setClickable(true);// 删除按钮的可用性
			delCartBtn.setTextColor(getResources().getColor(R.color.text_020202));
			payCartBtn.setClickable(true);// 付款按钮的可用性
			payCartBtn.setBackground(getResources().getDrawable(R.drawable.pay));
			selectAllBtn.setClickable(true);// 全选按钮的可用性
			selectAllImageView
					.setBackgroundResource(R.drawable.shopping_uncheck);
			shoppingCartListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * in the refreshshoppingcart this method is used for getting the
	 * shoppingcart item behind select state
	 * 
	 * @param id
	 * @return
	 */
	private boolean getBeforeSelectState(String id) {
		boolean flag = false;
		// Looks up the id among the recorded selections. For example, with recorded ids {a, c},
		// rows a and c come back selected and row b unselected.
		if (selectedCartList.size() != 0) {
			for (int i = 0; i < selectedCartList.size(); i++) {
				if (selectedCartList.get(i).getShoppingCartID().equals(id)) {
					flag = true;
					break;
				}
			}
		} else {
			// Used only when no ids are recorded: outside a delete pass every row starts selected,
			// and inside one every row starts unselected.
			flag = !isDelShoppingCart;
		}
		return flag;
	}

	/**
	 * 1.如果没有商品，selectAll失效，删除按钮disable 2.如果有商品，则看选中的商品是不是和库存商品相等；
	 * 等于：selectAll有效，selectAll为select状态，并且delete有效 不等：selectAll有效，selectAll为unselect状态，
	 * 并且delete有效 3.如果没有商品选中，delete:false 购物车为空时由另一个方法进行掌控
	 */
	private void refeshSelectAllBtnBackground() {
		// Counts the selected rows. All selected turns the header checkbox on, and none selected
		// disables delete. For example, 2 of 3 selected gives an unchecked box with delete
		// enabled. With 0 rows both are off.
		boolean allSelected = true;
		boolean canDel = true;
		if (shoppingCartBeanList.size() != 0) {
			int selectNum = 0;
			for (int i = 0; i < shoppingCartBeanList.size(); i++) {
				if (shoppingCartBeanList.get(i).isSelected()) {
					selectNum++;
				}
			}
			if (selectNum == shoppingCartBeanList.size()) {
				allSelected = true;
			} else {
				allSelected = false;
			}
			if (selectNum == 0) {
				canDel = false;
			}
			Log.e(TAG, "refeshSelectAllBtnBackground : " + selectNum);
		} else {// 如果库存中没有任何商品，直接无脑置成false状态，因为此时没有按钮点击事件，置成false只为显示默认状态
			allSelected = false;
			canDel = false;
		}
		Log.e(TAG, "refeshSelectAllBtnBackground : " + allSelected);
		changeSelectAllImageView(allSelected);
		changeDelBtnView(canDel);
	}

	/**
	 * refeshSelectAllBtnBackground时若存在变化，则需要改变删除按钮的状态
	 * 
	 * @param canDel
	 */
	private void changeDelBtnView(boolean canDel) {
		// Clickability and text color change together, so a greyed delete button never reacts to
		// taps.
		if (canDel) {
			delCartBtn.setClickable(true);
			delCartBtn.setTextColor(getResources().getColor(R.color.text_020202));
		} else {
			delCartBtn.setClickable(false);
			delCartBtn
					.setTextColor(getResources().getColor(R.color.text_949494));
		}
	}

	/**
	 * 加减张数或者点击单选框后，单选框发生变化时，同样需要刷新最下面一行的textview的内容
	 */
	private void refreshMoneyTextViewContent() {
		// Sums only selected rows. Both price strings are parsed as doubles, so a non-numeric
		// price throws NumberFormatException.
		double initSPrice = 0, activitySPrice = 0;
		for (ShoppingCartBean cartBean : shoppingCartBeanList) {
			if (cartBean.isSelected()) {
				initSPrice += Double.valueOf(cartBean.getInitSPrice());
				activitySPrice += Double.valueOf(cartBean.getSPrice());
			}
		}
		Log.e("refreshMoneyTextViewContent", initSPrice + "----"
				+ activitySPrice);
		activityPriceTextView.setText(StringUtils.getFinalPrice(activitySPrice
				+ ""));
		// When the rebate changes the sum, both figures appear. For example, an original 30 and a
		// discounted 25 give the total 30 and a rebate of 5. With no rebate only the original
		// total is shown.
		double dValue = initSPrice - activitySPrice;
		String notice;
		if (dValue != 0) {
			notice = "总额 : \u00a5" + StringUtils.getFinalPrice(initSPrice + "")
					+ " 折扣商品立减 : \u00a5" + StringUtils.getFinalPrice(dValue + "");
		} else {
			notice = "\u00a5" + StringUtils.getFinalPrice(initSPrice + "");
		}
		initPriceNoticeTextView.setText(notice);
	}

	/**
	 * in the refshSelectAllBtnupdateInfo. this method is used for setting the
	 * selectAllImageView
	 * 
	 * @param flag
	 */
	private void changeSelectAllImageView(boolean flag) {
		if (flag) {
			selectAllImageView.setBackgroundResource(R.drawable.shopping_checked);
			selectAllBtn.setSelected(true);
		} else {
			selectAllImageView
					.setBackgroundResource(R.drawable.shopping_uncheck);
			selectAllBtn.setSelected(false);
		}
	}

	/**
	 * 采用最简略的尝试，将所有选中的产品设置成全选/零选中
	 * 
	 * @param flag
	 */
	private void changeItemSelectState(boolean flag) {
		for (int i = 0; i < shoppingCartBeanList.size(); i++) {
			shoppingCartBeanList.get(i).setIsSelected(flag);
		}
		shoppingCartAdapter.setCartBeans(shoppingCartBeanList);
		shoppingCartAdapter.notifyDataSetChanged();
	}

	/**
	 * 支付按钮以及返回按钮的单击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.button_activityShoppingCart_header_navigation_selectall) {// 全选功能
				// list:如果全部被选中，该button效果为反选;其余只有一个效果：全选
				boolean select = !selectAllBtn.isSelected();
				changeDelBtnView(select);
				changeSelectAllImageView(select);
				changeItemSelectState(select);
				refreshMoneyTextViewContent();
			} else if (v.getId() == R.id.button_footerShoppingCart_goShopping) {
				Intent main = new Intent(ShoppingCartActivity.this,
						PPtakeMainActivity.class);
				main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(main);
				finish();
			} else if (v.getId() == R.id.button_activityShoppingCart_empty) {
				Intent main = new Intent(ShoppingCartActivity.this,
						PPtakeMainActivity.class);
				main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(main);
				finish();
			} else if (v.getId() == R.id.button_activityShoppingCart_header_navigation_delCart) {
				// delete function
				selectedCartList.clear();
				// Each selected row is inserted at the head of the queue, so the highest position
				// is deleted first. For example, with rows 1 and 3 selected the queue is [3, 1],
				// and removing row 3 leaves row 1 at its index.
				for (int i = 0; i < shoppingCartBeanList.size(); i++) {
					if (shoppingCartBeanList.get(i).isSelected()) {
						DelCartBean delBean = new DelCartBean();
						delBean.setShoppingCartID(shoppingCartBeanList.get(i)
								.getShoppingCartID());
						delBean.setPosition(i);
						selectedCartList.add(0, delBean);
					}
				}
				// The confirm dialog appears only when something is selected. Its positive button
				// starts the delete pass.
				if (selectedCartList.size() > 0) {
					showDelShoppingAlert();
				}
			} else if (v.getId() == R.id.button_activityShoppingCart_payCart) {
				// Ignores a second tap that comes too quickly, so the order screen is not opened
				// twice.
				if (ClickUtils.isFastDoubleClick())// 禁止连击
					return;
				boolean isConfirm = false;
				selectedCartList.clear();
				JSONArray cartConfirmArray = new JSONArray();
				for (int i = 0; i < shoppingCartBeanList.size(); i++) {
					if (shoppingCartBeanList.get(i).isSelected()) {
						isConfirm = true;
						cartConfirmArray.put(shoppingCartBeanList.get(i)
								.toConfirmJSONObject());
						DelCartBean delBean = new DelCartBean();
						delBean.setShoppingCartID(shoppingCartBeanList.get(i)
								.getShoppingCartID());
						delBean.setPosition(i);
						selectedCartList.add(0, delBean);
					}
				}
				if (!isConfirm) {
					showSingleButtonMessageAlert("提示", "未选择任何商品", "确定");
				} else {
					// Makes the next resume reload the cart and addresses. Paid rows are recorded
					// in selectedCartList, so they come back selected.
					isRefresh = true;
					// Uses the first address whose IsDefault is "1", or else the first address.
					// With no address at all, the user is sent to create one, carrying the same
					// cart data.
					if (userAddrBeanList.size() > 0) {
						boolean hasDefault = false;
						JSONObject userInfoBean = new JSONObject();
						for (int i = 0; i < userAddrBeanList.size(); i++) {
							if (userAddrBeanList.get(i).getIsDefault()
									.equals("1")) {
								userInfoBean = userAddrBeanList.get(i)
										.toJSONObject();
								hasDefault = true;
								break;
							}
						}
						if (!hasDefault) {
							userInfoBean = userAddrBeanList.get(0)
									.toJSONObject();
						}
						Log.e("userInfoBean", userInfoBean.toString());
						Intent orderConfirm = new Intent(
								ShoppingCartActivity.this,
								OrderConfirmActivity.class);
						orderConfirm.putExtra("UserInfo",
								userInfoBean.toString());
						orderConfirm.putExtra("CartList",
								cartConfirmArray.toString());
						orderConfirm.putExtra("ActivityList",
								activityArray.toString());
						// Sends the displayed discounted total as text, exactly as formatted on
						// screen.
						orderConfirm.putExtra("TotalPrice",
								activityPriceTextView.getText().toString());
						startActivity(orderConfirm);
					} else {
						Intent editAddr = new Intent(ShoppingCartActivity.this,
								EditAddrActivity.class);
						editAddr.putExtra("addrType", "shoppingCreate");
						editAddr.putExtra("CartList",
								cartConfirmArray.toString());
						editAddr.putExtra("ActivityList",
								activityArray.toString());
						editAddr.putExtra("TotalPrice",
								activityPriceTextView.getText().toString());
						startActivity(editAddr);
					}
				}
			}
		}
	};

	@Override
	public void callFinish(CallService.CallData callData) {
		// Dismisses the dialog before checking which request finished, so every reply hides it.
		dismissProgressDialog();
		// Replies are matched by the id stored when each request was sent. Only the branch whose
		// id equals callData.id runs, and it nulls that request's caller.
		if (getActivityCallId == callData.id) {
			getActivityCaller = null;
			if (callData.responseCode != 200) {
				showNetErrorToast();
			} else {
				ActivityResponseBean activityInfo = new ActivityResponseBean(
						new String(callData.responseBody));
				// A status other than 1 shows the server's errorMsg in a dialog and skips parsing.
				switch (activityInfo.status) {
				case 1:// success to getActivity
					initActivityBeanList(activityInfo.activityList);
					break;
				default:
					showSingleButtonMessageAlert("提示", activityInfo.errorMsg,
							"确定");
					break;
				}
			}
		} else if (getShoppingCartCallId == callData.id) {
			getShoppingCartCaller = null;
			if (callData.responseCode != 200) {
				showNetErrorToast();
			} else {
				ShoppingCartResponseBean cartProduct = new ShoppingCartResponseBean(
						new String(callData.responseBody));
				switch (cartProduct.status) {
				case 1:// success to get cartList
					initShoppingCartListView(cartProduct.ShoppingCartList);
					break;
				default:
					showSingleButtonMessageAlert("提示", cartProduct.errorMsg, "确定");
					break;
				}
			}
		} else if (getUserAddrCallId == callData.id) {
			getUserAddrCaller = null;
			if (callData.responseCode != 200) {
				showNetErrorToast();
			} else {
				UserAddrListResponseBean addrInfo = new UserAddrListResponseBean(
						new String(callData.responseBody));
				switch (addrInfo.status) {
				case 1:// success to get addrList
					initUserAddrBeanList(addrInfo.addrList);
					break;
				default:
					showSingleButtonMessageAlert("提示", addrInfo.errorMsg,
							"确定");
					break;
				}
			}
		} else if (delShoppingCartCallId == callData.id) {
			delShoppingCartCaller = null;
			if (callData.responseCode != 200) {
				showNetErrorToast();
			} else {
				EditShoppingCartResponseBean delProduct = new EditShoppingCartResponseBean(
						new String(callData.responseBody));
				// The queue head is removed before the status is checked. A rejected delete is
				// therefore skipped rather than retried, and the pass moves on. A non-200 reply
				// stops the pass with the queue untouched.
				DelCartBean deletedCartBean = selectedCartList.remove(0);
				switch (delProduct.status) {
				case 1:// 成功删除之后可以在本地删除，
					// Removes the row by the position saved when the queue was built. This is
					// valid because the queue runs from the highest position down.
					shoppingCartBeanList.remove(deletedCartBean.getPosition());
					shoppingCartAdapter.notifyDataSetChanged();
					break;
				default:
					showSingleButtonMessageAlert("提示", delProduct.errorMsg, "确定");
					break;
				}
				refreshMoneyTextViewContent();
				delShoppingCartList();// 继续删除下一个选中项，全部删除后重置状态
			}
		} else if (editShoppingCartCallId == callData.id) {
			// On a rejected edit, the row is put back from the snapshot at selectPosition before
			// the totals are recomputed. An accepted edit only redraws the list.
			editShoppingCartCaller = null;
			if (callData.responseCode != 200) {
				showNetErrorToast();
			} else {
				EditShoppingCartResponseBean editProduct = new EditShoppingCartResponseBean(
						new String(callData.responseBody));
				Log.e("editShoppingCartCallId", editProduct.status + "    "
						+ editShoppingCartCallId);
				switch (editProduct.status) {
				case 1:// success to editShoppingCart
					shoppingCartAdapter.notifyDataSetChanged();
					break;
				default:
					if (selectedCartBean != null) {
						shoppingCartBeanList.set(selectPosition,
								selectedCartBean);
					}
					showSingleButtonMessageAlert("提示", editProduct.errorMsg, "确定");
					break;
				}
				refreshMoneyTextViewContent();
				selectedCartBean = null;// 提交完成后置成null。以便下次缓存
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For the photo print detail screen, results apply only with RESULT_OK. A cancelled return
		// leaves isRefresh true, so onResume reloads.
		if (requestCode == PRINT_DETAIL_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				isRefresh = false;
				String operation = data.getStringExtra("shoppingPrintOperation");// 三个状态条件：
																					// edit
																					// del
																					// noOperation
				Log.e(TAG, "onActivityResult : " + operation);
				// 1.删除商品，2editNum，3updateImageList的可能性
				if (operation.equals("shoppingPrintEdit")) {// 修改商品
					JSONArray array;
					try {
						// The returned photo list replaces the opened row's photos, and then the
						// whole cart is resent, just as for a quantity change.
						array = new JSONArray(data.getStringExtra("photoList"));
						Log.e(TAG, "===" + array.toString());
						// 张数修改后，也同样修的是json
						shoppingCartBeanList.get(selectPosition).setPhotoList(
								array);
						showProgressDialog();
						editShoppingCart();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else if (operation.equals("shoppingPrintDel")) {
					// A delete pass of the opened row alone: the reply drops it from the list and
					// delShoppingCartList then ends the pass (empty screen if no row is left).
					isDelShoppingCart = true;
					selectedCartList.clear();
					DelCartBean delBean = new DelCartBean();
					delBean.setShoppingCartID(shoppingCartBeanList.get(selectPosition)
							.getShoppingCartID());
					delBean.setPosition(selectPosition);
					selectedCartList.add(0, delBean);
					delShoppintCartByID(delBean.getShoppingCartID());
				} else if (operation.equals("shoppingNoOperation")) {
					// here do nothing
				}
			}
		} else if (requestCode == WOOD_DETAIL_REQUEST_CODE) {// 相框
			// For the other detail screens any return, whatever its result, suppresses the reload
			// in the following onResume.
			isRefresh = false;
		} else if (requestCode == CALENDAR_DETAIL_REQUEST_CODE) {// 日历
			isRefresh = false;
		} else if (requestCode == PHOTOGRAPH_DETAIL_REQUEST_CODE) {
			isRefresh = false;
		} else if (requestCode == LOMO_DETAIL_REQUEST_CODE) {
			isRefresh = false;
		} else if( requestCode == IDPHOTO_DETAIL_REQUEST_CODE ){
			isRefresh = false;
		}
	}

	// 删除提示对话框
	private void showDelShoppingAlert() {
		// Confirming starts the delete pass over the queue built by the delete button. Cancelling
		// clears the flag and leaves both the queue and the rows untouched.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定要删除选中的产品么？");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// The flag must be set before delShoppingCartList, which does nothing
						// while the flag is false.
						isDelShoppingCart = true;
						delShoppingCartList();
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						isDelShoppingCart = false;
					}
				});

		builder.create().show();
	}
}
