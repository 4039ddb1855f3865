/*
 * Previews a wooden-frame cart item: a name line, the unit price times the count, and the user's
 * photo inside a frame drawn by WoodProductView. The image loads in two steps. The user photo's
 * callback stores it in sourceBitmap and calls showFrame, which sizes the view from XRate:YRate to
 * match the photo's orientation and shows the photo unframed. showFrame then loads the landscape
 * or portrait frame image and redraws with both bitmaps. If the product info cannot be parsed, the
 * views stay empty.
 */
package com.brivara.digitalprint.activity.shopping;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.bean.ShoppingCartBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.model.NativeImageLoader;
import com.brivara.digitalprint.model.NativeImageLoader.NativeImageCallBack;
import com.brivara.digitalprint.utils.StringUtils;
import com.brivara.digitalprint.view.WoodProductView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车中木质相框（类型3）的预览：相框里的用户照片、名称、单价与件数。
 * 读 extra "shoppingProductInfo"（ShoppingCartBean.toConfirmJSONObject 的文本）。
 */
public class ShoppingWoodPreviewActivity extends BaseActivity {

	public static final String TAG = ShoppingWoodPreviewActivity.class.getSimpleName();

	private WoodProductView woodProductView;
	private ShoppingCartBean cartBean;
	/**
	 * Set in the photo callback before showFrame runs, and read again in the frame callback.
	 */
	private Bitmap sourceBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_shoppingwoodpreview);
		setTitle("相框预览");
		setBackRelativeLayoutVisibility(true);

		woodProductView = (WoodProductView) findViewById(R.id.woodProductView_activityShoppingWoodPreview_image);
		TextView nameTextView = (TextView) findViewById(R.id.textView_activityShoppingWoodPreview_name);
		TextView priceTextView = (TextView) findViewById(R.id.textView_activityShoppingWoodPreview_price);

		try {
			cartBean = new ShoppingCartBean(new JSONObject(getIntent().getStringExtra("shoppingProductInfo")));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// When parsing fails, all later setup is skipped and the text and image views stay blank.
		if (cartBean == null) {
			return;
		}
		nameTextView.setText(cartBean.getProductName() + " " + cartBean.getBrand()
				+ cartBean.getCategory() + cartBean.getMaterial());
		priceTextView.setText(Global.SYMBOL + StringUtils.getFinalPrice(cartBean.getPrice())
				+ " x " + cartBean.getCountAll());

		woodProductView.setDirection(cartBean.getDirection());
		NativeImageLoader.getInstance().loadNetworkImage(cartBean.getShowUserPhotoUrl(), new NativeImageCallBack() {
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				// Callbacks arriving after the activity has started finishing are ignored.
				if (bitmap != null && !isFinishing()) {
					sourceBitmap = bitmap;
					showFrame(bitmap);
				}
			}
		});
	}

	/** 横图用横向相框图（BackgroundURLH），竖图和方图用竖向的（BackgroundURLS），尺寸按 XRate:YRate */
	private void showFrame(Bitmap photo) {
		boolean landscape = photo.getWidth() > photo.getHeight();
		// toRate turns null, non-numeric, zero or negative values into 1.
		double xRate = toRate(cartBean.getXRate());
		double yRate = toRate(cartBean.getYRate());
		// 长边与照片方向一致
		if ((landscape && xRate < yRate) || (!landscape && xRate > yRate)) {
			double temp = xRate;
			xRate = yRate;
			yRate = temp;
		}
		float density = getResources().getDisplayMetrics().density;
		// For example, a 1080 px screen at density 3 gives min(1080 − 96, 900) = 900. At 7:5 that
		// makes the view 900 by 642.
		int size = (int) Math.min(getWidth() - 32 * density, 300 * density);
		int width = size;
		int height = size;
		if (xRate > yRate) {
			height = (int) (width * yRate / xRate);
		} else {
			width = (int) (height * xRate / yRate);
		}
		woodProductView.setWoodProductViewLayout(width, height);
		// The photo is shown without a frame first, so something is visible before the frame image
		// arrives.
		woodProductView.setTopAndSourceImage(null, photo);

		// Landscape photos use BackgroundURLH. Portrait and square photos use BackgroundURLS.
		String framePath = landscape ? cartBean.getBackgroundURLH() : cartBean.getBackgroundURLS();
		NativeImageLoader.getInstance().loadNetworkImage(framePath, new NativeImageCallBack() {
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				if (bitmap != null && !isFinishing()) {
					woodProductView.setTopAndSourceImage(bitmap, sourceBitmap);
				}
			}
		});
	}

	private static double toRate(String rate) {
		try {
			double value = Double.parseDouble(rate);
			return value > 0 ? value : 1;
		} catch (Exception e) {
			return 1;
		}
	}

	@Override
	public void backToParent(View view) {
		finish();
	}
}
