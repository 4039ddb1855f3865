/*
 * Shows the user's coupon codes under two tabs (type 1 and type 2), lets the user bind a new code,
 * and reloads the list from the server. A tab change sets couponCodeType, moves the cursor,
 * requests that type's list and refreshes the texts, while the use button posts the entered code.
 * Both requests go through PPtakeCallService with this activity as listener, and callFinish tells
 * the replies apart by the call IDs stored when each request was sent. The shared list
 * couponCodeBeans is refilled by initData and shown through the adapter, and its size decides
 * whether the in-list footer sign or the bottom sign is shown.
 */
package com.brivara.digitalprint.activity.personal;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.adapter.CouponCodeListAdapter;
import com.brivara.digitalprint.bean.UserCouponCodeBean;
import com.brivara.digitalprint.bean.response.BindCouponCodeResponseBean;
import com.brivara.digitalprint.bean.response.CouponCodeListResponseBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心我的优惠卡页面
 */
public class MyCouponAcitiviy extends BaseActivity implements CallService.CallServiceListener {
	public static final String TAG = MyCouponAcitiviy.class.getSimpleName();
	/** 当前优惠码列表 */
	private ArrayList<UserCouponCodeBean> couponCodeBeans = new ArrayList<UserCouponCodeBean>();
	/**
	 * Built over couponCodeBeans itself, so the list must be refilled in place and followed by
	 * notifyDataSetChanged for the view to update.
	 */
	private CouponCodeListAdapter adapter = null;
	private RelativeLayout emptyLayout = null;
	private ImageView imageView = null;
	private Button coupon_use = null, coupon_del = null;
	private TextView sign = null, bottom_sign = null, empty_content = null;
	private EditText content = null;
	private View footView = null;
	private ListView listView = null;
	private LinearLayout cursorLayout = null;
	private ImageView cursorImageView = null;
	private RadioButton yhkTab = null, hbTab = null;
	private RadioGroup tabGroup = null;
	private InputMethodManager imm = null;

	/**
	 * Half of getWidth(); used both as each tab's width and as the cursor's step per tab.
	 */
	private int width = 0;
	private int tabStyleResID;
	private int tabBgResID;
	/** 记录当前Tab对应的优惠码类型（1：优惠卡，2：红包） */
	private int couponCodeType = 1;
	/** 获取用户优惠码列表Call服务*/
	private PPtakeCallService getUserCouponCodeListCaller;
	/** 绑定优惠码Call服务*/
	private PPtakeCallService bindCouponCodeCaller;
	/**
	 * ID returned by callOAService for the latest list request; callFinish compares it with
	 * CallData.id to route the reply.
	 */
	private int getUserCouponCodeListCallID;
	/**
	 * ID of the latest bind request, matched in callFinish only after the list ID fails to match.
	 */
	private int bindCouponCodeCallID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setView(R.layout.activity_mycoupon);
		setTitle("\u6211\u7684\u5361\u5238");
		initMyCouponAcitiviy();
	}

	private void initMyCouponAcitiviy(){
		setBackRelativeLayoutVisibility(true);
		width = getWidth() / 2;
		// Any SDK_FOR other than WO_YUN falls back to the baidu style and background.
		if (Global.SDK_FOR.equals(Global.WO_YUN)){
			tabStyleResID = R.style.woyun_orderlist_tab_textView_style;
			tabBgResID = R.drawable.woyun_orderlist_tab_bg_selecter;
		}else{
			tabStyleResID = R.style.baidu_orderlist_tab_textView_style;
			tabBgResID = R.drawable.baidu_orderlist_tab_bg_selecter;
		}
		yhkTab = (RadioButton) findViewById(R.id.radioButton_activityMyCoupon_tab_yhk);
		hbTab = (RadioButton) findViewById(R.id.radioButton_activityMyCoupon_tab_hb);
		yhkTab.getLayoutParams().width = width;
		hbTab.getLayoutParams().width = width;
		yhkTab.setBackgroundResource(tabBgResID);
		hbTab.setBackgroundResource(tabBgResID);
		yhkTab.setTextAppearance(this, tabStyleResID);
		hbTab.setTextAppearance(this,tabStyleResID);
		cursorImageView = (ImageView) findViewById(R.id.imageView_activityMyCoupon_tabCursor);
		cursorImageView.setBackgroundResource(Global.SDK_FOR.equals(Global.WO_YUN) ? R.color.woyun_background : R.color.baidu_background);
		cursorLayout = (LinearLayout) findViewById(R.id.linearLayout_activityMyCoupon_tabCursor_layout);
		// Left padding shifts the cursor under the active tab: type 1 gives 0, type 2 gives one
		// tab width (with a 1080 px result from getWidth(), 540 px).
		cursorLayout.setPadding(width * (couponCodeType - 1), 0, 0, 0);
		tabGroup = (RadioGroup) findViewById(R.id.radioGroup_activityMyCoupon_tab);
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radioButton_activityMyCoupon_tab_yhk) {
					couponCodeType = 1;
				} else if(checkedId == R.id.radioButton_activityMyCoupon_tab_hb){
					couponCodeType = 2;
				}
				// Same offset rule as at start-up, so the cursor follows the newly checked tab.
				cursorLayout.setPadding(width * (couponCodeType - 1), 0, 0, 0);
				// The old entries stay in the list until the reply for the new type arrives in
				// callFinish.
				getUserCouponCodeList(couponCodeType);
				refreshViewContent(couponCodeType);
			}
		});
		// Inflated once with no parent and reused: it holds the sign text and is added to or
		// removed from the list as its footer.
		footView = this.getLayoutInflater().inflate(R.layout.include_couponlist_foot, null);
		emptyLayout = (RelativeLayout) findViewById(R.id.relativeLayout_activityMyCoupon_empty_layout);
		imageView = (ImageView) findViewById(R.id.imageView_activityMyCoupon_empty_image);
		imageView.setImageResource(couponCodeType == 1 ? R.drawable.ico_couponcard_empty : R.drawable.ico_bribery_money_empty);
		empty_content = (TextView) findViewById(R.id.textView_activityMyCoupon_empty_content);
		empty_content.setText(couponCodeType == 1
				? "\u60a8\u8fd8\u6ca1\u6709\u53ef\u4ee5\u4f7f\u7528\u7684\u4f18\u60e0\u5361\u5466~"
				: "\u60a8\u8fd8\u6ca1\u6709\u53ef\u4ee5\u4f7f\u7528\u7684\u7ea2\u5305\u5466~");
		bottom_sign = (TextView) findViewById(R.id.textView_activityMyCoupon_bottom_sign);
		sign = (TextView) footView.findViewById(R.id.tv_couponcodelist_sign);
		sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		content = (EditText) findViewById(R.id.editText_activityMyCoupon_content);
		coupon_use = (Button) findViewById(R.id.button_activityMyCoupon_use);
		coupon_use.setBackgroundResource(Global.SDK_FOR.equals(Global.WO_YUN) ? R.drawable.shape_wood_preview_btn_bg_woyun : R.drawable.shape_wood_preview_btn_bg_baidu);
		coupon_use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//一行代码隐藏和弹出键盘
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				// Only a zero-length entry is rejected here; a code of spaces is still sent.
				String text = content.getText().toString();
				if (TextUtils.isEmpty(text)) {
					String type = couponCodeType == 1 ? "\u4f18\u60e0\u5361" : "\u7ea2\u5305";
					Toast.makeText(MyCouponAcitiviy.this, "\u8bf7\u586b\u5199" + type + "\u53f7\u7801", Toast.LENGTH_SHORT).show();
				} else {
					// 绑定优惠码
					bindCouponCode();
				}
			}
		});
		
		coupon_del = (Button) findViewById(R.id.btn_couponcodelist_del);
		coupon_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears only the input field; the list is untouched.
				content.setText("");
			}
		});
		listView = (ListView) findViewById(R.id.listView_activityMyCoupon);
		listView.addFooterView(footView);
		// The list is still empty here, so the else branch runs: the bottom sign is shown and the
		// footer just added is taken off again.
		if (couponCodeBeans.size() >= 3 && listView.getFooterViewsCount() == 0) {
			bottom_sign.setVisibility(View.GONE);
			listView.addFooterView(footView);
		} else {
			bottom_sign.setVisibility(View.VISIBLE);
			listView.removeFooterView(footView);
		}
		// With no data yet, the empty layout is visible until the first reply arrives.
		showEmptyLayout();
		adapter = new CouponCodeListAdapter(this, couponCodeBeans);
		listView.setAdapter(adapter);

		// The first list request runs at creation for type 1, the initial tab.
		getUserCouponCodeList(couponCodeType);
		refreshViewContent(couponCodeType);
	}
	
	/**
	 * 根据类型刷新页面文本信息
	 * @param type 优惠码类型
	 */
	private void refreshViewContent(int type) {
		// Type 1 selects the first image and text; any other value selects the second.
		imageView.setImageResource(type == 1 ? R.drawable.ico_couponcard_empty : R.drawable.ico_bribery_money_empty);
		empty_content.setText(type == 1
				? "\u60a8\u8fd8\u6ca1\u6709\u53ef\u4ee5\u4f7f\u7528\u7684\u4f18\u60e0\u5361\u5466~"
				: "\u60a8\u8fd8\u6ca1\u6709\u53ef\u4ee5\u4f7f\u7528\u7684\u7ea2\u5305\u5466~");
		String typeName = "";
		if (type == 1){
			typeName = "\u4f18\u60e0\u5361";
		}else{
			typeName = "\u7ea2\u5305";
		}
		// One notice text is built for both the footer sign and the bottom sign, so whichever is
		// visible shows the same wording for the current type.
		StringBuffer signBuffer = new StringBuffer();
		signBuffer.append("\u6e29\u99a8\u63d0\u793a:").append("\n\n")
				.append("\u5f53\u60a8\u5728\u4f7f\u7528").append(typeName)
				.append("\u8d2d\u4e70\u7684\u5546\u54c1\u53d1\u751f\u9000\u8d27\u65f6\uff0c\u60a8\u7684").append(typeName)
				.append("\u6240\u62b5\u6263\u7684\u8d39\u7528\u5c06\u4e0d\u4f1a\u9000\u8fd8,")
				.append("\u6bcf\u7b14\u8ba2\u5355\u4ec5\u9650\u4f7f\u7528\u4e00\u4e2a\u3002");
		sign.setText(signBuffer.toString());
		bottom_sign.setText(signBuffer.toString());
		// The input hint is also set per type, so it changes with the tab.
		content.setHint("\u8bf7\u8f93\u5165" + typeName + "(\u53ef\u957f\u6309\u7c98\u8d34)");
	}

	/**
	 * 获取用户优惠码列表
	 * @param type 优惠码类型
	 */
	private void getUserCouponCodeList(int type) {
		showProgressDialog();
		getUserCouponCodeListCaller = new PPtakeCallService(this);
		// The payload carries the user ID from Global.userInfo and the type as a string ("1" or
		// "2").
		JSONObject sendObject = new JSONObject();
		try {
			sendObject.put("UserID", Global.userInfo.get("UserID"));
			sendObject.put("Type", String.valueOf(type));
		} catch (JSONException e) {
			// A JSONException is only logged; the request is still sent with whatever fields were
			// put.
			e.printStackTrace();
		}
		// Overwrites the stored ID, so only the reply to the most recent list request is handled
		// as a list reply.
		getUserCouponCodeListCallID = getUserCouponCodeListCaller.callOAService("", "GetUserCouponCodeListReq", sendObject);
	}
	
	/**
	 * 绑定优惠码
	 */
	private void bindCouponCode() {
		showProgressDialog();
		bindCouponCodeCaller = new PPtakeCallService(this);
		JSONObject sendObject = new JSONObject();
		try {
			sendObject.put("UserID", Global.userInfo.get("UserID"));
			// Only UserID and the entered code are sent; the current tab type is not part of the
			// bind request.
			sendObject.put("CouponCode", content.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bindCouponCodeCallID = bindCouponCodeCaller.callOAService("", "BindCouponCodeReq", sendObject);
	}

	
	/**
	 * 点击返回上一页
	 */
	@Override
	public void backToParent(View v) {
		finish();
	}

	/**
	 * 初始化优惠码数据
	 * @param array
	 */
	private void initData(JSONArray array) {
		// Cleared first so the new reply replaces, not extends, the old entries.
		couponCodeBeans.clear();
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject innerObject = array.getJSONObject(i);
				// An entry that throws JSONException while being read or built is logged and
				// skipped, so the list can end up shorter than the array.
				couponCodeBeans.add(new UserCouponCodeBean(innerObject));
				// Marks the entry just added; every entry that made it into the list is set
				// usable.
				couponCodeBeans.get(couponCodeBeans.size() - 1).setUsable(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 判断列表是否为空 */
	private void showEmptyLayout() {
		// A null or empty list shows the empty layout; any entry hides it.
		if (couponCodeBeans == null || couponCodeBeans.isEmpty())
			emptyLayout.setVisibility(View.VISIBLE);
		else
			emptyLayout.setVisibility(View.GONE);
	}

	@Override
	public void callFinish(CallService.CallData callData) {
		// Dismissed before the ID check, so any finished call closes the dialog.
		dismissProgressDialog();
		// Clearing the caller reference marks the list request as done.
		if (getUserCouponCodeListCallID == callData.id) {
			getUserCouponCodeListCaller = null;
			// Any status other than 200 only shows the network error toast; the list and views
			// keep their previous state.
			if(callData.responseCode != 200){
				showNetErrorToast();
			}else{
				CouponCodeListResponseBean couponListBean = new CouponCodeListResponseBean(new String(callData.responseBody));
				initData(couponListBean.couponList);
				//某个Tab下的优惠码不少于3个时，隐藏底部签名文本，显示列表签名文本，否则相反。
				if (couponCodeBeans.size() >= 3) {
					bottom_sign.setVisibility(View.GONE);
					// The count check keeps the footer from being added a second time when several
					// replies each hold three or more codes.
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(footView);
					}
				} else {
					bottom_sign.setVisibility(View.VISIBLE);
					// Under three codes the sign moves below the list and the footer is removed.
					listView.removeFooterView(footView);
				}
				showEmptyLayout();
				// The adapter reads couponCodeBeans directly, so this redraw shows the refilled
				// list.
				adapter.notifyDataSetChanged();
			}
		}else if(bindCouponCodeCallID == callData.id){
			bindCouponCodeCaller = null;
			if (callData.responseCode != 200){
				showNetErrorToast();
			}else{
				BindCouponCodeResponseBean bindCouponCodeBean = new BindCouponCodeResponseBean(new String(callData.responseBody));
				// Status 1 means the bind worked; any other value shows the server's errorMsg and
				// keeps the entered code in the field.
				if (bindCouponCodeBean.status == 1){
					Toast.makeText(this, "\u7ed1\u5b9a\u6210\u529f", Toast.LENGTH_SHORT).show();
					// The input is cleared only after a successful bind, before the current type's
					// list is requested again.
					content.setText("");
					//绑定成功后重新获取当前类型下的优惠码列表
					getUserCouponCodeList(couponCodeType);
				}else {
					Toast.makeText(this, bindCouponCodeBean.errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
