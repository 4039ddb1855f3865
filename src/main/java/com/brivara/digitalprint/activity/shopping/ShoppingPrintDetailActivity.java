/*
 * Lists each photo of a photo-print cart item with its count and lets the user delete photos,
 * preview them full screen, or change counts through ShoppingPrintDetailAdapter. The adapter
 * reports delete and preview taps to detailHandler, with the row index in arg1. Deletes go through
 * a confirmation dialog to deletePhoto. On leaving, buildPhotoList is compared with the snapshot
 * taken in onCreate to choose the none, edit or delete result. sendResult sets the activity result
 * once and finishes, and both the title-bar back and the system back button route through
 * backToParent.
 */
package com.brivara.digitalprint.activity.shopping;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.adapter.ShoppingPrintDetailAdapter;
import com.brivara.digitalprint.bean.ShoppingCartDetailBean;
import com.brivara.digitalprint.utils.StringUtils;
import com.brivara.digitalprint.view.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 照片冲印（类型1）的明细：逐张显示照片和张数，可删除、预览、改张数。
 * <p>
 * 读 extra "shoppingProductInfo"（ShoppingCartBean.toDetailJSONObject 的文本：ProductName, Price,
 * PhotoList ...）。返回购物车时 RESULT_OK，extra "shoppingPrintOperation"：
 * "shoppingPrintEdit"（另带 "photoList"：改过的照片数组的 JSON 文本，每张带 PhotoNum），
 * "shoppingPrintDel"（照片全部删除，购物车删掉该商品）或 "shoppingNoOperation"（没有改动）。
 */
public class ShoppingPrintDetailActivity extends BaseActivity {

	public static final String TAG = ShoppingPrintDetailActivity.class.getSimpleName();

	public static final String EXTRA_OPERATION = "shoppingPrintOperation";
	public static final String EXTRA_PHOTO_LIST = "photoList";
	public static final String OPERATION_EDIT = "shoppingPrintEdit";
	public static final String OPERATION_DEL = "shoppingPrintDel";
	public static final String OPERATION_NONE = "shoppingNoOperation";

	private ShoppingPrintDetailAdapter adapter;
	private List<ShoppingCartDetailBean> beanList = new ArrayList<ShoppingCartDetailBean>();
	/** 进入时的照片数组（与返回时同样方式生成），用来判断有无改动 */
	private String initPhotoList = "";
	private boolean hasDeleted = false;
	/**
	 * This guards against setting the result twice, for example a back press arriving after
	 * deletePhoto has already sent the delete result.
	 */
	private boolean resultSent = false;

	@SuppressLint("HandlerLeak")
	private Handler detailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Indices outside the current list are ignored, such as a message for a row removed
			// since it was posted.
			if (msg.arg1 < 0 || msg.arg1 >= beanList.size()) {
				return;
			}
			switch (msg.what) {
			case ShoppingPrintDetailAdapter.SHOPPING_PRINT_DETAIL_DELETE:
				showDeleteAlert(msg.arg1);
				break;
			case ShoppingPrintDetailAdapter.SHOPPING_PRINT_DETAIL_PREVIEW:
				showPreview(beanList.get(msg.arg1).getPhotoUrl());
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_shoppingprintdetail);
		setTitle("冲印清单");
		setBackRelativeLayoutVisibility(true);

		String name = "";
		String price = "0";
		try {
			JSONObject info = new JSONObject(getIntent().getStringExtra("shoppingProductInfo"));
			name = info.optString("ProductName", "");
			price = info.optString("Price", "0");
			JSONArray photos = info.optJSONArray("PhotoList");
			// optJSONArray returns null when PhotoList holds a string, so that string is parsed
			// instead. A missing key parses as an empty array.
			if (photos == null) {
				// PhotoList 也可能是 JSON 文本
				photos = new JSONArray(info.optString("PhotoList", "[]"));
			}
			for (int i = 0; i < photos.length(); i++) {
				JSONObject photo = photos.optJSONObject(i);
				if (photo != null) {
					beanList.add(new ShoppingCartDetailBean(photo));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// The snapshot is taken after loading and before the user can edit anything.
		initPhotoList = buildPhotoList().toString();

		ListView listView = (ListView) findViewById(R.id.listView_activityShoppingPrintDetail);
		adapter = new ShoppingPrintDetailAdapter(this, beanList, name,
				StringUtils.getFinalPrice(price), listView, detailHandler);
		listView.setAdapter(adapter);
	}

	/** 当前各照片（原有字段 + 新张数）。张数统一写成不带前导 0 的整数文本。 */
	private JSONArray buildPhotoList() {
		JSONArray array = new JSONArray();
		for (ShoppingCartDetailBean bean : beanList) {
			JSONObject photo = bean.toJSONObject();
			try {
				// For example, " 03 " becomes "3". A non-numeric or null count throws, and the
				// value toJSONObject produced is kept.
				photo.put("PhotoNum", String.valueOf(Integer.parseInt(bean.getPhotoNum().trim())));
			} catch (Exception e) {
				// 非数字时按原样保留
			}
			array.put(photo);
		}
		return array;
	}

	private void showDeleteAlert(final int position) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定要删除这张照片么？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deletePhoto(position);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void deletePhoto(int position) {
		if (position < 0 || position >= beanList.size()) {
			return;
		}
		// hasDeleted makes any later exit report an edit or a delete, even if the remaining list
		// matches the snapshot text.
		beanList.remove(position);
		hasDeleted = true;
		if (beanList.size() == 0) {
			// 照片全部删除：整个商品从购物车删除
			sendResult(OPERATION_DEL, null);
			return;
		}
		// 行号变了，不再恢复之前的输入焦点
		adapter.lastSelectPosition = -1;
		adapter.setCartBeans(beanList);
		adapter.notifyDataSetChanged();
	}

	/** 预览：整屏显示这张照片，点一下关闭 */
	private void showPreview(String url) {
		// The preview uses the platform's full-screen black theme with no title bar.
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(imageView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ImageLoader.getInstance().displayImage(url, imageView);
		dialog.show();
	}

	private void sendResult(String operation, String photoList) {
		if (resultSent) {
			return;
		}
		resultSent = true;
		Intent data = new Intent();
		data.putExtra(EXTRA_OPERATION, operation);
		if (photoList != null) {
			data.putExtra(EXTRA_PHOTO_LIST, photoList);
		}
		// The result is always RESULT_OK. The operation extra tells the cart what happened.
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void backToParent(View view) {
		// An empty list reports a delete if the user removed photos. If the item arrived with no
		// photos, it reports no change.
		if (beanList.size() == 0) {
			sendResult(hasDeleted ? OPERATION_DEL : OPERATION_NONE, null);
			return;
		}
		String photoList = buildPhotoList().toString();
		// For example, raising one photo's count from 2 to 3 makes the strings differ, so the full
		// list is sent with the edit result.
		if (!hasDeleted && photoList.equals(initPhotoList)) {
			sendResult(OPERATION_NONE, null);
		} else {
			sendResult(OPERATION_EDIT, photoList);
		}
	}

	@Override
	public void onBackPressed() {
		// 系统返回键也把结果带回购物车
		backToParent(null);
	}
}
