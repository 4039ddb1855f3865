/*
 * Previews a photography product from the cart: its name, discounted price, struck-through
 * original price and its product info web page. Every value comes from intent extras through
 * getExtraText, which turns a missing extra into an empty string. An empty price shows no text,
 * and an empty URL loads nothing. onDestroy stops and destroys the WebView.
 */
package com.brivara.digitalprint.activity.shopping;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.utils.StringUtils;

/**
 * 购物车中摄影类商品（类型9）的预览：名称、优惠价、原价（划线）和商品介绍网页。
 */
public class ShoppingPhotographPreviewActivity extends BaseActivity {

	public static final String TAG = ShoppingPhotographPreviewActivity.class.getSimpleName();

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_shoppingphotographpreview);
		setTitle("商品预览");
		setBackRelativeLayoutVisibility(true);

		TextView nameTextView = (TextView) findViewById(R.id.textView_activityShoppingPhotographPreview_name);
		TextView couponPriceTextView = (TextView) findViewById(R.id.textView_activityShoppingPhotographPreview_couponPrice);
		TextView priceTextView = (TextView) findViewById(R.id.textView_activityShoppingPhotographPreview_price);
		webView = (WebView) findViewById(R.id.webView_activityShoppingPhotographPreview);

		// Price 为原价（OPrice），CouponPrice 为购物车里的单价
		nameTextView.setText(getExtraText("ProductName"));
		couponPriceTextView.setText(priceText(getExtraText("CouponPrice")));
		priceTextView.setText(priceText(getExtraText("Price")));
		// The strike-through flag is added on top of the paint's existing flags.
		priceTextView.getPaint().setFlags(
				priceTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		// Setting a plain WebViewClient keeps link navigation inside this WebView instead of
		// handing it to another app.
		webView.setWebViewClient(new WebViewClient());
		String url = getExtraText("ProductInfoURL");
		if (!url.equals("")) {
			webView.loadUrl(url);
		}
	}

	private String getExtraText(String key) {
		// Reading the extra as an Object means numeric extras are also shown, through toString.
		Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
		return value == null ? "" : value.toString();
	}

	private String priceText(String price) {
		// An empty price stays empty rather than becoming a bare currency symbol.
		if (price.equals("")) {
			return "";
		}
		return Global.SYMBOL + StringUtils.getFinalPrice(price);
	}

	@Override
	public void backToParent(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
		}
		super.onDestroy();
	}
}
