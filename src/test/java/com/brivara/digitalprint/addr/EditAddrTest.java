/*
 * Tests the address editor: creating an address from the manage screen with the region set by
 * dragging three wheels, and blank region parts. It also covers editing and making an address the
 * default, creating one from the cart before order confirmation, and the validation messages.
 * manage opens the manage screen and keeps its controller and list. edit taps the add button or a
 * row's button there, then starts the intent that tap queued. back pauses and resumes the manage
 * screen so it fetches the list again. drag feeds touch events to a WheelView so a wheel turns as
 * a finger would turn it.
 */
package com.brivara.digitalprint.addr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.addr.EditAddrActivity;
import com.brivara.digitalprint.activity.addr.ManageAddrActivity;
import com.brivara.digitalprint.activity.order.OrderConfirmActivity;
import com.brivara.digitalprint.activity.shopping.ShoppingCartActivity;
import com.brivara.digitalprint.model.wheel.WheelView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Job 9: edit address. */
public class EditAddrTest extends AddrBase {
	/**
	 * SAVE is the title bar's right text. SSQ opens the region wheels and also shows the chosen
	 * region.
	 */
	static final int SAVE = R.id.textView_activityBase_rightText, SSQ = R.id.button_activityEditAddr_ssq;

	static void fill(Activity a, String name, String mobile, String street) {
		((TextView) a.findViewById(R.id.editText_activityEditAddr_name)).setText(name);
		((TextView) a.findViewById(R.id.editText_activityEditAddr_mobile)).setText(mobile);
		((TextView) a.findViewById(R.id.editText_activityEditAddr_addr)).setText(street);
	}

	/** Drags the wheel up by the given number of rows and lets go. */
	static void drag(WheelView w, int rows) {
		// A row is a seventh of the wheel's height once laid out, otherwise 36 dp. With 36-pixel
		// rows, a 2-row drag ends 72 pixels up, at y 228.
		float h = w.getHeight() > 0 ? w.getHeight() / 7f : 36 * w.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// Twelve events, 100 ms apart: DOWN at k 0, MOVE for k 1 to 10 each adding a tenth of the
		// distance, and UP at k 11 on the same spot as the last move.
		for (int k = 0; k <= 11; k++) {
			int action = k == 0 ? MotionEvent.ACTION_DOWN : k == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			w.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 100, action, 40, 300 - rows * h * Math.min(k, 10) / 10, 0));
		}
		settle();
	}

	/** The manage screen, its controller and list; edit() opens the edit screen by its add button or a row's edit button. */
	ManageAddrActivity m;
	ActivityController<?> mc;
	ListView lv;

	void manage() throws Exception {
		m = open(ManageAddrActivity.class, "u1001");
		mc = ctl;
		lv = m.findViewById(R.id.listView_activityManageAddr);
	}

	EditAddrActivity edit(int button, int row) {
		(row < 0 ? m.findViewById(button) : row(lv, row).findViewById(button)).performClick();
		settle();
		// The click only queues the intent, so the editor is started from it by hand.
		return start(EditAddrActivity.class, shadowOf(m).getNextStartedActivity());
	}

	/** Back on the manage screen, which fetches the list again. */
	ListView back() {
		// Pausing then resuming replays a return to the manage screen, which fetches the list
		// again.
		mc.pause().resume();
		settle();
		return lv;
	}

	@Test
	public void createsWithRegionDraggedOnTheWheels() throws Exception {
		manage();
		EditAddrActivity a = edit(R.id.button_activityManageAddr_add, -1);
		fill(a, "李四", "13700001111", "文三路1号");
		click(a, SSQ);
		WheelView p = a.findViewById(R.id.wheelView_activityEditAddr_province), c = a.findViewById(R.id.wheelView_activityEditAddr_city),
				k = a.findViewById(R.id.wheelView_activityEditAddr_county);
		// Seven provinces. After a 2-row drag the city wheel holds two cities, and after a 1-row
		// drag on it the county wheel holds one.
		assertEquals(7, p.getAdapter().getItemsCount());
		drag(p, 2);
		assertEquals(2, c.getAdapter().getItemsCount());
		drag(c, 1);
		assertEquals(1, k.getAdapter().getItemsCount());
		// The other button confirms the wheels and writes the region with a space between its
		// parts.
		click(a, R.id.button_activityEditAddr_other);
		assertEquals("浙江省 宁波市 海曙区", ((TextView) a.findViewById(SSQ)).getText().toString());
		click(a, SAVE);
		assertTrue(a.isFinishing());
		// The new address is third, after the two that u1001 starts with, and the joined address
		// drops the spaces.
		assertEquals("浙江省宁波市海曙区文三路1号", rows(back(), R.id.textView_adapterManageAddr_acceptAddress).get(2));
	}

	/** A city without counties and a province without cities give a blank part of the region. */
	@Test
	public void emptyCityOrCountyWheelGivesABlankPart() throws Exception {
		EditAddrActivity a = open(EditAddrActivity.class, "u1001", "addrType", "manageCreate");
		click(a, SSQ);
		WheelView p = a.findViewById(R.id.wheelView_activityEditAddr_province), c = a.findViewById(R.id.wheelView_activityEditAddr_city);
		drag(p, 3);
		drag(c, 2);
		click(a, R.id.button_activityEditAddr_other);
		// A city with no counties leaves the third part empty, so the text ends in a space.
		assertEquals("广东省 东莞市 ", ((TextView) a.findViewById(SSQ)).getText().toString());
		click(a, SSQ);
		drag(p, 3);
		assertEquals(0, c.getAdapter().getItemsCount());
		click(a, R.id.button_activityEditAddr_other);
		// A province with no cities leaves both later parts empty, so the text ends in two spaces.
		assertEquals("台湾省  ", ((TextView) a.findViewById(SSQ)).getText().toString());
	}

	@Test
	public void modifiesAndMakesDefault() throws Exception {
		manage();
		EditAddrActivity a = edit(R.id.button_adapterManageAddr_next, 1);
		((TextView) a.findViewById(R.id.editText_activityEditAddr_name)).setText("王五");
		// Opening the wheels and saving without dragging keeps the row's existing region.
		click(a, SSQ);
		click(a, SAVE);
		assertEquals("上海市 上海市 浦东新区", ((TextView) a.findViewById(SSQ)).getText().toString());
		assertTrue(a.isFinishing());
		back();
		a = edit(R.id.button_adapterManageAddr_next, 1);
		click(a, R.id.button_activityEditAddr_default);
		assertTrue(a.isFinishing());
		back();
		// The edited row keeps its place in the list; only the default marker moves to it.
		assertEquals(Arrays.asList("张三", "王五"), rows(lv, R.id.textView_adapterManageAddr_acceptPerson));
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.textView_adapterManageAddr_default).getVisibility());
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.textView_adapterManageAddr_default).getVisibility());
	}

	@Test
	public void createsFromTheCartWithoutAddressAndGoesOnToOrderConfirm() throws Exception {
		ShoppingCartActivity cart = open(ShoppingCartActivity.class, "u1002");
		// u1002 starts with no address, so paying the cart starts the editor rather than order
		// confirmation.
		click(cart, R.id.button_activityShoppingCart_payCart);
		Intent in = shadowOf(cart).getNextStartedActivity();
		EditAddrActivity a = start(EditAddrActivity.class, in);
		fill(a, "李四", "13700001111", "文三路1号");
		click(a, SSQ);
		click(a, SAVE);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderConfirmActivity.class.getName(), next.getComponent().getClassName());
		JSONObject addr = new JSONObject(next.getStringExtra("UserInfo"));
		// Saving without dragging takes each wheel's first entry, and the new address is handed on
		// to order confirmation.
		assertEquals("李四 北京市东城区", addr.getString("AcceptPerson") + " " + addr.getString("ProVName") + addr.getString("CountyName"));
		// The cart, activity list and total pass through the editor unchanged.
		for (String key : new String[] { "CartList", "ActivityList", "TotalPrice" }) {
			assertEquals(in.getStringExtra(key), next.getStringExtra(key));
		}
		assertTrue(in.getStringExtra("CartList").contains("sc1008"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void showsEachValidationMessage() throws Exception {
		EditAddrActivity a = open(EditAddrActivity.class, "u1001", "addrType", "manageCreate");
		// The checks run in this order: name, empty phone, phone length of 11, phone form, then
		// province. Each case fills just enough to reach the next check.
		String[][] cases = { { "", "", "收件人姓名不能为空。" }, { "赵六", "", "收件人电话号码不能为空。" }, { "赵六", "1370000111", "收件人电话号码长度为11位。" },
				{ "赵六", "12700001111", "请填写正确的手机号码" }, { "赵六", "13700001111", "收件人省份不能为空。" } };
		for (String[] c : cases) {
			fill(a, c[0], c[1], "");
			click(a, SAVE);
			assertEquals(c[2], alert());
		}
		// With the region set and the street still blank, the last check reports the street.
		click(a, SSQ);
		click(a, R.id.button_activityEditAddr_other);
		click(a, SAVE);
		assertEquals("收件人详细地址不能为空。", alert());
	}
}
