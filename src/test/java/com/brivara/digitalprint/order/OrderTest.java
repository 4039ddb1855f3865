/*
 * Robolectric tests of the order flow for account u1001, run against the server set up by
 * ServerTestBase: building an order from the cart, choosing coupons and postage, paying, listing
 * orders and viewing one order. Most tests go through confirm(), which uses cartPay() to tap 结算 on
 * the cart and then starts OrderConfirmActivity from the intent the cart queued. Robolectric does
 * not start the next screen itself, so each later screen is built from the intent taken with
 * next(). The helpers turn screens into '|'-joined text from visible views, so the assertions
 * compare whole strings. next() removes the intent it returns and picker() only peeks at it, so
 * the order of these calls decides which intent each step reads.
 */
package com.brivara.digitalprint.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brivara.digitalprint.R;
import com.brivara.digitalprint.ServerTestBase;
import com.brivara.digitalprint.activity.PPtakeMainActivity;
import com.brivara.digitalprint.activity.ProductInfoActivity;
import com.brivara.digitalprint.activity.order.CouponCodeListAcitiviy;
import com.brivara.digitalprint.activity.order.MyOrderListActivity;
import com.brivara.digitalprint.activity.order.OrderConfirmActivity;
import com.brivara.digitalprint.activity.order.OrderInfoAcitvity;
import com.brivara.digitalprint.activity.personal.PersonalCenterActivity;
import com.brivara.digitalprint.activity.shopping.ShoppingCartActivity;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprintpptake.alipay.OrderPayActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14-18: order confirm, coupon picker, pay screen, my orders, order details (account u1001). */
public class OrderTest extends ServerTestBase {
	/**
	 * These ids come from the pay screen's own R class, which is in a different package from the
	 * app R used by the constants below.
	 */
	static final int MONEY = com.brivara.digitalprintpptake.R.id.txt_pay_money,
			PAY = com.brivara.digitalprintpptake.R.id.btn_pay, ALI = com.brivara.digitalprintpptake.R.id.img_zfb_check;
	static final int SURE = R.id.button_activityOrderConfirm_sure, TOTAL = R.id.textView_activityOrderConfirm_money,
			MODE = R.id.textView_activityOrderConfirm_psModeContent, RED = R.id.tv_activityOrderConfirm_bribery_money_isused,
			CARD = R.id.tv_activityOrderConfirm_couponCard_isused, LIST = R.id.lv_myorder_list;

	@Before
	public void signIn() throws Exception {
		// Set before every test, so each screen and server call acts as u1001; the expected
		// strings match that account's cart, addresses, coupons and orders.
		Global.userInfo = new JSONObject("{\"UserID\":\"u1001\",\"UserName\":\"zhangsan\"}");
	}

	/** Job 14: cart pay -> totals after h0004/h0001, h0002 waiver, coupon icons; submit -> order on the server -> pay. */
	@Test
	public void confirmFromCartCreatesOrderAndOpensPay() {
		OrderConfirmActivity c = confirm();
		assertEquals("¥413.30", text(c, R.id.textView_activityOrderConfirm_raw_total));
		assertEquals("LOMO卡满2套立减5元|-¥5.00|\n满200减25|-¥25.00|\n", rows(c.findViewById(R.id.mlv_orderconfirm_savelist)));
		assertEquals("普通快递: ¥0(已减免¥16.00)", text(c, MODE));
		// 413.30 minus the two savings rows (5.00 + 25.00) gives 383.30, which is above h0002's
		// threshold, so the 16.00 postage is waived and the total stays 383.30.
		assertEquals("¥383.30", text(c, TOTAL));
		assertEquals(R.drawable.dscount_more, icon(c, CARD));
		assertEquals(R.drawable.red_gift_more, icon(c, RED));
		((TextView) c.findViewById(R.id.edittext_activityOrderConfirm_remark)).setText("周末送");
		// Submitting creates the order on the server; the pay screen shows the same amount without
		// the ¥ sign.
		OrderPayActivity pay = submit(c);
		assertEquals("383.30", text(pay, MONEY));
		click(pay, R.id.button_activityBase_backBtn);
		// Leaving the pay screen without paying brings up this dialog; its OK button starts the
		// my-orders screen.
		waitFor(() -> dialog().equals("未支付成功"));
		ok(); // -> my orders: the order is on the server, unpaid, with its remark
		MyOrderListActivity a = orders(next(c));
		row(a.findViewById(LIST), 0).findViewById(R.id.tv_adapter_myorderlist_info).performClick();
		String info = texts(start(OrderInfoAcitvity.class, next(a)).findViewById(android.R.id.content));
		// The order number in the static OrderPayActivity.print_no has to match the number shown
		// in the details, which proves that the submitted order is the one listed.
		assertTrue(info, info.contains("订单状态：待支付|应付：¥383.30|(含运费¥0.00)|收货人：张三|")
				&& info.contains("备注：周末送|订单号：" + OrderPayActivity.print_no + "|"));
	}

	/** Job 14: when no coupon meets its terms both coupon rows show the "none" icon. */
	@Test
	public void couponIconsShowNoneUsable() {
		OrderConfirmActivity c = confirm(0, 1, 2, 3, 4, 6); // keeps 证件照 15.00
		assertEquals(R.drawable.dscount_none, icon(c, CARD));
		assertEquals(R.drawable.red_gift_none, icon(c, RED));
	}

	/** Job 14: postage by address (h0002 excludes 新疆) and post mode (popup); no address -> message. */
	@Test
	public void postageFollowsAddressAndModeAndNoAddressIsRefused() {
		OrderConfirmActivity c = confirm();
		click(c, R.id.rl_activityOrderConfirm_userInfo);
		Intent pick = next(c);
		// The address picker is opened with the current default address so it can mark that
		// address.
		assertEquals("a1001", pick.getStringExtra("selectedAddrID"));
		// A 新疆 address is handed back as the picker's result; h0002 excludes that region, so
		// postage is charged: 383.30 + 44.00 = 427.30.
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("UserAddr",
				"{\"AddrID\":\"a9\",\"AcceptPerson\":\"李四\",\"ProVID\":\"5\",\"ProCode\":\"650000\",\"ProVName\":\"新疆\"}"));
		waitFor(() -> text(c, MODE).equals("普通快递:¥44.00"));
		assertEquals("¥427.30", text(c, TOTAL));
		assertEquals("李四", text(c, R.id.textView_activityOrderConfirm_acceptPerson));
		click(c, R.id.rl_activityOrderConfirm_psMode);
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView modes = p.getContentView().findViewById(R.id.lv_popwindow_postmode_list);
		// The popup's list fills in after the tap, so the test waits until its three modes exist.
		waitFor(() -> modes.getChildCount() == 3); // shown
		assertEquals("普通快递  ¥44.00|\n顺丰速运  ¥60.00|\nEMS  ¥50.00|\n", rows(modes));
		// Position 1 is 顺丰速运 at 60.00; choosing it closes the popup and the total becomes 383.30 +
		// 60.00 = 443.30.
		modes.performItemClick(null, 1, 1);
		assertFalse(p.isShowing());
		assertEquals("顺丰速运:¥60.00", text(c, MODE));
		assertEquals("¥443.30", text(c, TOTAL));
		// The string "null" as the address clears the receiver, and the confirm button then
		// refuses to submit.
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("UserAddr", "null"));
		assertEquals("您还没有填写收货地址", text(c, R.id.textView_activityOrderConfirm_acceptPerson));
		click(c, SURE);
		assertEquals("未填写收货地址", dialog());
	}

	/** Job 15 (+ job 14's coupon rules): red packets usable by amount, cards by cart; pick, use none; the order takes them. */
	@Test
	public void couponPickerChangesTotalAndOrderTakesCoupons() {
		// Unticking four lines leaves 7.50 + 39.80 + 15.00 = 62.30.
		OrderConfirmActivity c = confirm(1, 2, 4, 6); // keeps 6寸照片 7.50, LOMO卡 39.80, 证件照 15.00
		assertEquals("¥62.30", text(c, R.id.textView_activityOrderConfirm_raw_total));
		// h0004 saves 5; after it 57.30 misses h0002's 59, so postage is charged
		assertEquals("普通快递:¥8.00", text(c, MODE));
		// 62.30 - 5.00 + 8.00 postage = 65.30.
		assertEquals("¥65.30", text(c, TOTAL));
		// This red packet needs more than the 57.30 order, so pick() expects the refusal toast and
		// the picker stays open.
		pick(c, RED, 1, false); // 满100减15
		pick(c, RED, 0, true); // 满50减5
		assertEquals("-¥5.00", text(c, RED));
		// The 50-threshold packet takes 5.00 off: 65.30 - 5.00 = 60.30.
		assertEquals("¥60.30", text(c, TOTAL));
		pick(c, CARD, 1, false); // h0004 needs 30 photos of 6寸照片, the cart has 25
		CouponCodeListAcitiviy p = picker(c, CARD);
		click(p, R.id.btn_couponcode_list_no_use);
		back(c, p);
		assertEquals("不使用优惠卡", text(c, CARD));
		assertEquals("¥60.30", text(c, TOTAL));
		pick(c, CARD, 0, true); // 满30元包邮卡
		assertEquals("满30元包邮卡", text(c, CARD));
		assertEquals("普通快递: ¥0(已减免¥8.00)", text(c, MODE));
		// The postage card waives the 8.00: 60.30 - 8.00 = 52.30.
		assertEquals("¥52.30", text(c, TOTAL));
		assertEquals("52.30", text(submit(c), MONEY));
	}

	/** Job 14: where the server quotes no postage, a picked coupon still updates the screen. */
	@Test
	public void couponPickedWithoutPostageQuote() throws Exception {
		Intent in = cartPay(1, 2, 4, 6);
		// ProCode 999999 is a region the server gives no postage for, so the screen gets a refusal
		// in place of a quote.
		String addr = new JSONObject(in.getStringExtra("UserInfo")).put("ProCode", "999999").toString();
		OrderConfirmActivity c = start(OrderConfirmActivity.class, in.putExtra("UserInfo", addr));
		// The test waits for both the coupon row and the region refusal before it dismisses the
		// dialog.
		waitFor(() -> icon(c, RED) + text(c, RED).length() != 0 && dialog().equals("暂不支持配送到该地区"));
		ok();
		pick(c, CARD, 0, true); // 满30元包邮卡
		assertEquals("满30元包邮卡", text(c, CARD));
		// With no postage to waive, the postage card leaves the total at 62.30 - 5.00 = 57.30.
		assertEquals("¥57.30", text(c, TOTAL));
	}

	/** Job 16: continue payment -> pay screen; WeChat prepay handed to the stand-in; Alipay unpaid; back -> 未支付成功. */
	@Test
	public void payScreenEndsUnpaid() {
		// With orderType "1" the list shows the unpaid 23.00 order as its first row.
		MyOrderListActivity a = orders("1");
		row(a.findViewById(LIST), 0).findViewById(R.id.tv_adapter_myorderlist_continue).performClick();
		Intent i = next(a);
		OrderPayActivity pay = start(OrderPayActivity.class, i);
		assertEquals("23.00", text(pay, MONEY));
		// The request sent before the tap is kept so that a request left over from an earlier test
		// cannot end the wait below.
		PayReq before = WXAPIFactory.getLastSentReq();
		click(pay, PAY);
		waitFor(() -> WXAPIFactory.getLastSentReq() != before);
		assertTrue(WXAPIFactory.getLastSentReq().prepayId.startsWith("wx"));
		click(pay, R.id.button_activityBase_backBtn);
		assertTrue(pay.isFinishing());
		waitFor(() -> dialog().equals("未支付成功"));
		ok();
		// The same intent is used again to build a second pay screen, this time for the ALI
		// option.
		OrderPayActivity ali = start(OrderPayActivity.class, i);
		click(ali, ALI);
		click(ali, PAY);
		waitFor(() -> ali.isFinishing() && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("未支付成功", dialog());
		// The order string passed to PayTask has to carry the order's amount.
		assertTrue(PayTask.getLastOrderInfo().contains("total_fee=\"23.00\""));
	}

	/** Job 17: from the personal centre with a status; tabs, rows, logistics; close after confirming; empty -> start. */
	@Test
	public void myOrdersListsClosesAndEmpties() {
		PersonalCenterActivity pc = start(PersonalCenterActivity.class, null);
		// The personal centre button opens my orders with a status filter, so only the unpaid
		// order is listed.
		click(pc, R.id.button_activityPersonalCenter_fukuan);
		MyOrderListActivity a = orders(next(pc));
		ListView lv = a.findViewById(LIST);
		assertEquals("订单号:PO20250115110320|待支付|应付:¥23.00|关闭订单|继续支付|查看详情|\n", rows(lv));
		click(a, R.id.rb_myorder_list_tab_all);
		// Switching tabs reloads the list behind a dialog, so rows are read only after it closes.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("订单号:PO20250115110320|待支付|应付:¥23.00|关闭订单|继续支付|查看详情|\n"
				+ "订单号:PO20250110150512|生产中|应付:¥68.00|查看详情|\n"
				+ "订单号:PO20250102093015|已发货|实付:¥64.00|查看物流|查看详情|\n"
				+ "订单号:PO20241218201144|已完成|实付:¥42.80|查看物流|查看详情|\n", rows(lv));
		row(lv, 2).findViewById(R.id.tv_adapter_myorderlist_logistics).performClick();
		Intent web = next(a);
		assertEquals(ProductInfoActivity.class.getName(), web.getComponent().getClassName());
		// The logistics page URL is derived from SERVER_URL by replacing HttpReq with a kdinfo
		// query that carries the waybill number.
		assertTrue(web.getStringExtra("productUrl").startsWith(Global.SERVER_URL.replace("HttpReq", "kdinfo?no=SF1402387765201&com=")));
		row(lv, 0).findViewById(R.id.tv_adapter_myorderlist_close).performClick();
		assertEquals("确认要关闭订单吗？", dialog());
		ok();
		// The close request runs asynchronously, and its success toast marks the end of the
		// reload.
		waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(rows(lv).contains("PO20250115110320"));
		// After the close the unpaid tab finds nothing on the server, so the empty view appears.
		click(a, R.id.rb_myorder_list_tab_payment); // the server has no unpaid order left
		waitFor(() -> a.findViewById(R.id.include_empty_orderlist).getVisibility() == View.VISIBLE);
		// All that remains in the list is its header and footer views, so it has no order rows.
		assertEquals(lv.getHeaderViewsCount() + lv.getFooterViewsCount(), lv.getCount()); // no rows left either
		click(a, R.id.tv_myroderlist_empty_back);
		assertEquals(PPtakeMainActivity.class.getName(), next(a).getComponent().getClassName());
	}

	/** Job 17: a paid result (the Alipay stand-in's test hook) shows 支付成功 and its OK reloads the list. */
	@Test
	public void paidResultReloadsList() throws Exception {
		MyOrderListActivity a = orders("1");
		row(a.findViewById(LIST), 0).findViewById(R.id.tv_adapter_myorderlist_continue).performClick();
		OrderPayActivity pay = start(OrderPayActivity.class, next(a));
		click(pay, ALI);
		// The paid answer is reset in finally so that later tests again see an unpaid result even
		// if this one fails.
		PayTask.setAnswerPaidForTests(true);
		try {
			click(pay, PAY);
			waitFor(() -> pay.isFinishing());
		} finally {
			PayTask.setAnswerPaidForTests(false);
		}
		assertEquals("支付成功", dialog());
		// The order is closed on the server before OK is pressed, so only a real reload can empty
		// the list; a list kept in memory would still show the order.
		boolean[] closed = { false }; // meanwhile the order leaves 待付款 on the server
		new PPtakeCallService(d -> closed[0] = true).callOAService("", "CloseOrderReq",
				new JSONObject().put("OrderNo", "PO20250115110320"));
		waitFor(() -> closed[0]);
		ok();
		waitFor(() -> a.findViewById(R.id.include_empty_orderlist).getVisibility() == View.VISIBLE);
	}

	/** Job 18: 查看详情 opens the order's details. */
	@Test
	public void orderDetailsShowTheOrder() {
		// With orderType "3" the list shows the shipped order PO20250102093015 first.
		MyOrderListActivity a = orders("3");
		row(a.findViewById(LIST), 0).findViewById(R.id.tv_adapter_myorderlist_info).performClick();
		OrderInfoAcitvity d = start(OrderInfoAcitvity.class, next(a));
		// Goods 49.00 plus freight 15.00 make the 64.00 paid; the string holds every visible text
		// on the details screen in view order.
		assertEquals("返回|订单详情|订单状态：已发货|实付：¥64.00|(含运费¥15.00)|物流公司：顺丰速运|运单号：SF1402387765201|收货人：张三|"
				+ "13800138000|收货地址：北京市北京市朝阳区建国路88号SOHO现代城2号楼1203|商品清单|6寸照片|x30|实木相框|x1|商品金额：¥49.00|"
				+ "运费：¥15.00|备注：无|订单号：PO20250102093015|下单时间：2025-01-02 09:30:15|", texts(d.findViewById(android.R.id.content)));
	}

	// ---- helpers

	OrderConfirmActivity confirm(int... untick) {
		OrderConfirmActivity c = start(OrderConfirmActivity.class, cartPay(untick));
		// The coupon rows and the delivery line load asynchronously. The sum is non-zero once the
		// red-packet row has either an icon or text, and the mode text fills in once postage is
		// known.
		waitFor(() -> icon(c, RED) + text(c, RED).length() != 0 && text(c, MODE).length() > 0);
		return c;
	}

	/** The cart's 结算 with the given lines unticked: the intent for order confirm. */
	Intent cartPay(int... untick) {
		ShoppingCartActivity cart = start(ShoppingCartActivity.class, null);
		ListView lv = cart.findViewById(R.id.listView_activityShoppingCart);
		// Seven cart lines plus the footer row make more than seven adapter items, and the loading
		// dialog has to be closed before any line is tapped.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 7 && !ShadowDialog.getLatestDialog().isShowing());
		for (int line : untick) { // every line starts selected: these are unticked
			row(lv, line).findViewById(R.id.button_adapterShoppingCart_select).performClick();
			waitFor(() -> true);
		}
		waitFor(() -> { // a tap within 500 ms of another test's tap is dropped as a double click
			click(cart, R.id.button_activityShoppingCart_payCart);
			return shadowOf(cart).peekNextStartedActivity() != null;
		});
		return next(cart);
	}

	OrderPayActivity submit(OrderConfirmActivity c) {
		click(c, SURE);
		// Creating the order is a server call, so the pay screen's intent is queued some time
		// after the tap.
		waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
		return start(OrderPayActivity.class, next(c));
	}

	static CouponCodeListAcitiviy picker(OrderConfirmActivity c, int row) {
		// row is one of the RED or CARD ids, and it picks which coupon layout to tap. The intent
		// is only peeked, so back() or pick() can still take it with next().
		click(c, row == RED ? R.id.rl_activityOrderConfirm_bribery_money_layout : R.id.rl_activityOrderConfirm_couponcard_layout);
		return start(CouponCodeListAcitiviy.class, shadowOf(c).peekNextStartedActivity());
	}

	/** Taps a coupon in the picker: a usable one returns to order confirm, another is refused. */
	static void pick(OrderConfirmActivity c, int row, int index, boolean usable) {
		CouponCodeListAcitiviy p = picker(c, row);
		((ListView) p.findViewById(R.id.lv_couponcode_list)).performItemClick(null, index, index);
		if (usable) {
			back(c, p);
		} else {
			assertEquals("不满足使用条件", ShadowToast.getTextOfLatestToast());
			assertFalse(p.isFinishing());
			next(c);
		}
	}

	static void back(OrderConfirmActivity c, Activity p) {
		assertTrue(p.isFinishing());
		// Passes the picker's finished result code and intent back to order confirm, as if the
		// picker had returned; the request intent is the one taken here.
		shadowOf(c).receiveResult(next(c), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		waitFor(() -> true);
	}

	static MyOrderListActivity orders(String type) {
		return orders(new Intent().putExtra("orderType", type));
	}

	static MyOrderListActivity orders(Intent i) {
		MyOrderListActivity a = start(MyOrderListActivity.class, i);
		// Loading the orders shows a dialog, so the rows are ready only after it closes.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		// setup() runs the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static Intent next(Activity a) {
		// Removes the returned intent from the queue of started activities, so each intent is read
		// only once.
		return shadowOf(a).getNextStartedActivity();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void ok() {
		ShadowDialog.getLatestDialog().findViewById(R.id.button_CustomDialog_positive).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String dialog() {
		View v = ShadowDialog.getLatestDialog().findViewById(R.id.textView_CustomDialog_message);
		// Returns an empty string when the latest dialog has no message view, for example a
		// progress dialog, so wait conditions can compare with equals without a null.
		return v == null ? "" : ((TextView) v).getText().toString();
	}

	static int icon(Activity a, int id) {
		Drawable d = ((TextView) a.findViewById(id)).getCompoundDrawables()[0];
		// Gives the resource id of the left compound drawable, or 0 when there is none.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	static View row(ListView lv, int i) {
		// Adds the header count so index 0 is the first data row; the adapter builds a new view,
		// not the one on screen.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	/** Each row's visible texts. */
	static String rows(ListView lv) {
		String s = "";
		// Leaves out header and footer positions, so the result has one line per data row.
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount(); i++) {
			s += texts(row(lv, i)) + "\n";
		}
		return s;
	}

	static String texts(View v) {
		String s = "";
		// Only visible views add text, and a view that is not visible hides its whole subtree;
		// each TextView, including an EditText, adds its text followed by '|'.
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
			s = ((TextView) v).getText() + "|";
		}
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}
}
