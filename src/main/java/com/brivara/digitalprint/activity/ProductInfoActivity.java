/*
 * Shows a web page in a WebView, taking the title and URL from the starting intent. A missing
 * title becomes empty, and a missing or empty URL leaves the page blank.
 */
package com.brivara.digitalprint.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivara.digitalprint.R;

/**
 * 网页：关于我们、免责声明、物流跟踪。标题取 productTitle，页面取 productUrl。
 */
public class ProductInfoActivity extends BaseActivity {

	public static final String TAG = ProductInfoActivity.class.getSimpleName();

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.activity_productinfo);
		String title = getIntent().getStringExtra("productTitle");
		setTitle(title == null ? "" : title);
		setBackRelativeLayoutVisibility(true);

		webView = (WebView) findViewById(R.id.webView_activityProductInfo);
		// 链接在本页面内打开，不跳到浏览器
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("productUrl");
		if (url != null && !url.equals("")) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void backToParent(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// The WebView is stopped and removed from its parent before destroy, so it is no longer in
		// the view tree when it is torn down.
		if (webView != null) {
			webView.stopLoading();
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
		}
		super.onDestroy();
	}
}
