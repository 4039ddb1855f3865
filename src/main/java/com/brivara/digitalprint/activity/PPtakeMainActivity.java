/*
 * Start screen that requests the product list once, sorts the returned products into four grids by
 * ProductType, and lets a gift tile start a flow that signs in if needed, then picks images.
 * onCreate sends GetProductListReq and keeps its call id. callFinish matches that id, checks the
 * HTTP code and the response status, and hands the list to initProductGrids. giftsArray is rebuilt
 * there in the same order as the gifts adapter, so a grid position indexes straight into it. Image
 * picking goes through SDKTools callbacks, and the last one opens GiftsProductEditActivity with
 * fields of the tapped product.
 */
package com.brivara.digitalprint.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.gifts.GiftsProductEditActivity;
import com.brivara.digitalprint.adapter.CalendarViewPagerGridAdapter;
import com.brivara.digitalprint.adapter.GiftsViewPagerGridAdapter;
import com.brivara.digitalprint.adapter.LomoViewPagerGridAdapter;
import com.brivara.digitalprint.adapter.WoodViewPagerGridAdapter;
import com.brivara.digitalprint.bean.CalendarProductBean;
import com.brivara.digitalprint.bean.GiftsProductBean;
import com.brivara.digitalprint.bean.LomoProductBean;
import com.brivara.digitalprint.bean.PrintProductBean;
import com.brivara.digitalprint.bean.WoodProductBean;
import com.brivara.digitalprint.bean.response.ProductListResponseBean;
import com.brivara.digitalprint.interfaces.OnLoginListener;
import com.brivara.digitalprint.interfaces.OnSelectedImagesListener;
import com.brivara.digitalprint.manager.PPtakeManager;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.model.ImageSelectionOperation;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.utils.SDKTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页：标题栏带购物车和设置按钮；每次回到此页刷新优惠券数量。
 * 产品列表填入木质、LOMO、礼品、台历四个网格；点礼品选图后进入礼品编辑。
 */
public class PPtakeMainActivity extends BaseActivity {

	public static final String TAG = PPtakeMainActivity.class.getSimpleName();

	/**
	 * Id returned by callOAService for the product-list request; callFinish compares it with each
	 * reply's id to pick that reply out from any other call routed through this activity.
	 */
	private int productListCallId = 0;
	// 礼品网格中的产品（与网格同序）
	private JSONArray giftsArray = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.app_name));
		setTrolleyRelativeLayoutVisibility(true);
		setSettingRelativeLayoutVisibility(true);
		setView(R.layout.activity_pptakemain);
		((GridView) findViewById(R.id.gridView_activityPPtakeMain_Gifts)).setOnItemClickListener(giftsItemClickListener);
		productListCallId = new PPtakeCallService(this).callOAService("", "GetProductListReq", new JSONObject());
		// callFinish dismisses it whatever the outcome.
		showProgressDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Does nothing while signed out (BaseActivity checks Global.userInfo).
		getCouponNum();
	}

	@Override
	public void backToParent(View view) {
		finish();
	}

	@Override
	public void callFinish(CallService.CallData callData) {
		// The base handling runs first for every reply, so it still happens when the checks below
		// return early.
		super.callFinish(callData);
		if (productListCallId == callData.id) {
			// Any HTTP code other than 200 ends with a network-error toast and leaves the four
			// grids without adapters.
			if (callData.responseCode != 200) {
				showNetErrorToast();
				return;
			}
			ProductListResponseBean productRsp = new ProductListResponseBean(new String(callData.responseBody));
			// Status 1 means success; any other value shows the server's errorMsg in an alert and
			// fills no grid.
			if (productRsp.status != 1) {
				showSingleButtonMessageAlert("提示", productRsp.errorMsg, "确定");
				return;
			}
			initProductGrids(productRsp.productList);
		}
	}

	/**
	 * 按产品类型填充网格：3 木质，5 LOMO，6 礼品，4 台历
	 */
	private void initProductGrids(JSONArray products) {
		List<WoodProductBean> woodList = new ArrayList<WoodProductBean>();
		List<LomoProductBean> lomoList = new ArrayList<LomoProductBean>();
		List<GiftsProductBean> giftsList = new ArrayList<GiftsProductBean>();
		List<CalendarProductBean> calendarList = new ArrayList<CalendarProductBean>();
		// Reset before filling, so giftsArray holds exactly the products given to the gifts
		// adapter, index for index; the click listener depends on that.
		giftsArray = new JSONArray();
		for (int i = 0; i < products.length(); i++) {
			JSONObject object = products.optJSONObject(i);
			// optString yields an empty string when ProductType is absent, so such products, like
			// any type other than 3, 4, 5 or 6, match no branch and are dropped.
			String type = object.optString("ProductType");
			if (type.equals("3")) {
				woodList.add(new WoodProductBean(object));
			} else if (type.equals("5")) {
				lomoList.add(new LomoProductBean(object));
			} else if (type.equals("6")) {
				giftsList.add(new GiftsProductBean(object));
				// The raw JSON is kept next to the bean because the click path later reads
				// TemplateInfoDetail, GiftsType and ImageNum from it.
				giftsArray.put(object);
			} else if (type.equals("4")) {
				calendarList.add(new CalendarProductBean(object));
			}
		}
		((GridView) findViewById(R.id.gridView_activityPPtakeMain_WoodCut)).setAdapter(new WoodViewPagerGridAdapter(this, woodList));
		((GridView) findViewById(R.id.gridView_activityPPtakeMain_Lomo)).setAdapter(new LomoViewPagerGridAdapter(this, lomoList));
		((GridView) findViewById(R.id.gridView_activityPPtakeMain_Gifts)).setAdapter(new GiftsViewPagerGridAdapter(this, giftsList));
		((GridView) findViewById(R.id.gridView_activityPPtakeMain_Calendar)).setAdapter(new CalendarViewPagerGridAdapter(this, calendarList));
	}

	/**
	 * 点击礼品：未登录时先登录（同标题栏购物车按钮），再选图
	 */
	private AdapterView.OnItemClickListener giftsItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped position maps directly into giftsArray because both were filled in the
			// same loop.
			final JSONObject product = giftsArray.optJSONObject(position);
			if (Global.userInfo != null) {
				selectGiftsImages(product);
				return;
			}
			// When signed out, the selection waits for the login callback, which parses the
			// returned user JSON into Global.userInfo; if that parsing fails, only the stack trace
			// is printed and no picker opens.
			SDKTools.setOnLoginListener(new OnLoginListener() {
				@Override
				public void loginComplete(String userInfo) {
					try {
						Global.userInfo = new JSONObject(userInfo);
						selectGiftsImages(product);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			// The listener registered just above receives the outcome of this login.
			SDKTools.loginToSystem(PPtakeMainActivity.this);
		}
	};

	/**
	 * 选图，选好后进入礼品编辑
	 */
	private void selectGiftsImages(final JSONObject product) {
		// Set before the picker opens, because its getMinX and getMinY values are passed to
		// getSelectImageView below.
		Global.selectedPrintProduct = new PrintProductBean(product);
		SDKTools.setOnSelectedListener(new OnSelectedImagesListener() {
			@Override
			public void setSelectedImages(Context context, List<String> images, String token, String type) {
				((Activity) context).finish();
				// Earlier selections are cleared so the edit screen receives only the images just
				// picked.
				ImageSelectionOperation.clear();
				ImageSelectionOperation.addImages(images, Global.SDK_FOR);
				Intent intent = new Intent(PPtakeMainActivity.this, GiftsProductEditActivity.class);
				intent.putExtra("TemplateInfoDetail", product.optString("TemplateInfoDetail"));
				intent.putExtra("GiftsType", product.optString("GiftsType"));
				intent.putExtra("ImageNum", product.optString("ImageNum"));
				startActivity(intent);
			}
		});
		// ImageNum falls back to 1 when the product lacks it or it is not a number.
		SDKTools.getSelectImageView(this, String.valueOf(Global.selectedPrintProduct.getMinX()),
				String.valueOf(Global.selectedPrintProduct.getMinY()), product.optInt("ImageNum", 1), 1,
				PPtakeManager.getInstance().getCallbackInfo(), true, "gifts");
	}
}
