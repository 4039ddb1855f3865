/*
 * Checks that the about, disclaimer and logistics links open ProductInfoActivity with the right
 * title and a page the test server really serves. page reads the URL the WebView last loaded
 * through Robolectric's shadow, then fetches that URL itself so the content can be checked.
 */
package com.brivara.digitalprint.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.ProductInfoActivity;
import com.brivara.digitalprint.activity.order.MyOrderListActivity;
import com.brivara.digitalprint.activity.personal.PersonalCenterActivity;

import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 21: the about, disclaimer and logistics pages open in ProductInfoActivity. */
public class WebPagesTest extends AccountTestBase {

	/** The page a opened: its title, and the text the server serves at its url. */
	static String page(Activity a, String title) throws Exception {
		ProductInfoActivity info = open(a, ProductInfoActivity.class);
		assertEquals(title, text(info, R.id.textView_activityBase_title));
		String url = shadowOf((WebView) info.findViewById(R.id.webView_activityProductInfo)).getLastLoadedUrl();
		try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next returns the whole body
			// as one token.
			return in.useDelimiter("\\A").next();
		}
	}

	@Test
	public void aboutDisclaimerAndLogisticsPages() throws Exception {
		signIn("u1001", "zhangsan");
		PersonalCenterActivity pc = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		loaded();
		click(pc, R.id.button_activityPersonalCenter_about);
		assertTrue(page(pc, "关于我们").contains("客服电话"));
		click(pc, R.id.button_activityPersonalCenter_disclaimer);
		assertTrue(page(pc, "免责声明").contains("<h3>免责声明</h3>"));

		// The order list is opened with orderType 3 and filled by a server reply, so the test
		// waits until the adapter holds two rows.
		MyOrderListActivity orders = Robolectric.buildActivity(MyOrderListActivity.class,
				new android.content.Intent().putExtra("orderType", "3")).setup().get();
		ListView list = (ListView) orders.findViewById(R.id.lv_myorder_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// getView builds row 1 on its own, so its logistics link can be clicked without laying the
		// list out.
		list.getAdapter().getView(1, null, list).findViewById(R.id.tv_adapter_myorderlist_logistics).performClick();
		assertTrue(page(orders, "物流跟踪").contains("SF1402387765201"));
	}
}
