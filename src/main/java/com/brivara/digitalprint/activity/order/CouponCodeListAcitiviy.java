/*
 * Lists the coupons handed over by the order confirmation screen, marks each one usable or not
 * against the order total and the cart, and returns the user's choice. readExtras must run first,
 * because isUsable depends on type, totalPrice and cartList, and the checked row is the list's own
 * bean found by findInList. Tapping a usable entry or the no-use button ends the screen through
 * returnResult, which also sends back the list with its usable flags set.
 */
package com.brivara.digitalprint.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.adapter.CouponCodeListAdapter;
import com.brivara.digitalprint.bean.ShoppingCartBean;
import com.brivara.digitalprint.bean.UserCouponCodeBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 选择优惠卡/红包（订单确认页 startActivityForResult(type) 打开）。
 * 收: type（25 优惠卡 / 32 红包）, TotalPrice（double）, selectData（当前选中，可为 null）, couponlist, CartList（购物车 JSON 串）。
 * 回: RESULT_OK + type, selectData（选中的，不使用时为 null）, isuse（true = 不使用）, couponlist。
 * 返回键不改动订单确认页的选择（RESULT_CANCELED）。
 */
public class CouponCodeListAcitiviy extends BaseActivity {

	private int type = OrderConfirmActivity.TYPE_COUPON_CARD;
	private double totalPrice = 0;
	private UserCouponCodeBean selectData = null;
	private ArrayList<UserCouponCodeBean> couponList = new ArrayList<UserCouponCodeBean>();
	private List<ShoppingCartBean> cartList = new ArrayList<ShoppingCartBean>();

	private ListView listView;
	private CouponCodeListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_couponcode_list);
		setBackRelativeLayoutVisibility(true);

		readExtras(getIntent());
		boolean isCard = type == OrderConfirmActivity.TYPE_COUPON_CARD;
		setTitle(isCard ? "选择优惠卡" : "选择红包");

		// The flags are computed only after every extra has been read, and the adapter shows them.
		for (UserCouponCodeBean bean : couponList) {
			bean.setUsable(isUsable(bean));
		}

		listView = (ListView) findViewById(R.id.lv_couponcode_list);
		adapter = new CouponCodeListAdapter(this, couponList);
		// 勾选当前使用的（没有则全不勾）
		adapter.setSelectedItem(selectData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows are subtracted so that the position indexes couponList; taps on
				// headers or footers fall outside the range and are ignored.
				int index = position - listView.getHeaderViewsCount();
				if (index < 0 || index >= couponList.size()) {
					return;
				}
				UserCouponCodeBean bean = couponList.get(index);
				if (!isUsable(bean)) {
					Toast.makeText(CouponCodeListAcitiviy.this, "不满足使用条件", Toast.LENGTH_SHORT).show();
					return;
				}
				returnResult(bean, false);
			}
		});

		View emptyLayout = findViewById(R.id.include_couponcode_list_empty_layout);
		if (couponList.isEmpty()) {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.iv_couponcode_list_empty_image))
					.setImageResource(isCard ? R.drawable.ico_couponcard_empty : R.drawable.ico_bribery_money_empty);
			((TextView) findViewById(R.id.tv_couponcode_list_empty_content))
					.setText(isCard ? "您还没有可以使用的优惠卡哟~" : "您还没有可以使用的红包哟~");
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}

		Button noUse = (Button) findViewById(R.id.btn_couponcode_list_no_use);
		noUse.setText(isCard ? "不使用优惠卡" : "不使用红包");
		noUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnResult(null, true);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void readExtras(Intent intent) {
		type = intent.getIntExtra("type", OrderConfirmActivity.TYPE_COUPON_CARD);
		totalPrice = intent.getDoubleExtra("TotalPrice", 0);
		// Items that are not UserCouponCodeBean are skipped, and a missing or non-list extra
		// leaves the list empty.
		Serializable list = intent.getSerializableExtra("couponlist");
		if (list instanceof List) {
			for (Object item : (List<Object>) list) {
				if (item instanceof UserCouponCodeBean) {
					couponList.add((UserCouponCodeBean) item);
				}
			}
		}
		// The selection may arrive as a copy: the list's own bean with the same id stands for it.
		Serializable selected = intent.getSerializableExtra("selectData");
		if (selected instanceof UserCouponCodeBean) {
			selectData = findInList((UserCouponCodeBean) selected);
		}
		String cart = intent.getStringExtra("CartList");
		// A malformed cart string is only logged; cartList keeps the items parsed before the
		// error, and h0004 coupons are judged against those alone.
		if (cart != null && cart.length() > 0) {
			try {
				JSONArray array = new JSONArray(cart);
				for (int i = 0; i < array.length(); i++) {
					cartList.add(new ShoppingCartBean(array.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private UserCouponCodeBean findInList(UserCouponCodeBean bean) {
		for (UserCouponCodeBean item : couponList) {
			// Matches by identity or by an equal, non-null couponcodeid; with no match the passed
			// bean is returned, so the selection refers to a bean outside the list.
			if (item == bean || (item.getCouponcodeid() != null && item.getCouponcodeid().equals(bean.getCouponcodeid()))) {
				return item;
			}
		}
		return bean;
	}

	/**
	 * 可用规则（同订单确认页）：状态为 "1"，且
	 * 红包：金额达到 X；优惠卡 h0002（包邮）：金额达到 X；优惠卡 h0004（单品）：购物车中该产品的数量达到 X。
	 */
	private boolean isUsable(UserCouponCodeBean bean) {
		// Example: a coupon with X "50" and the amount rule is usable from a TotalPrice of 50.0;
		// an X that does not parse makes any coupon unusable.
		if (!"1".equals(bean.getStatus())) {
			return false;
		}
		double x;
		try {
			x = Double.parseDouble(bean.getX());
		} catch (Exception e) {
			return false;
		}
		// For red packets every code is judged by the total; for cards only h0002 is, and card
		// codes other than h0002 and h0004 are never usable.
		if (type == OrderConfirmActivity.TYPE_BRIBERY_MONEY || "h0002".equals(bean.getCouponCode())) {
			return totalPrice >= x;
		}
		if ("h0004".equals(bean.getCouponCode())) {
			for (ShoppingCartBean cartBean : cartList) {
				// A single cart line for the product with a count of at least X is enough; counts
				// of separate lines for the same product are not added together.
				if (cartBean.getProductID().equals(bean.getProductid()) && cartBean.getCountAll() >= x) {
					return true;
				}
			}
		}
		return false;
	}

	private void returnResult(UserCouponCodeBean bean, boolean isuse) {
		Intent intent = new Intent();
		intent.putExtra("type", type);
		// The no-use button sends a null selectData with isuse true; a pick sends the chosen bean
		// with isuse false.
		intent.putExtra("selectData", bean);
		intent.putExtra("isuse", isuse);
		intent.putExtra("couponlist", couponList);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void backToParent(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
