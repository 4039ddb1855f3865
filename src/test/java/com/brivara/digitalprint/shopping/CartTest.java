/*
 * Robolectric tests of the shopping cart for users u1001 to u1003, run against the seeded server.
 * They cover lines, activity discounts and totals, count editing and its limits, selection,
 * deletion, routing of 结算, and the binding of photos in recycled rows. Each test opens the cart
 * with CartBase.cart(), and every tap waits for its loading to finish, so assertions read the
 * settled screen. Opening the cart again with cart() shows that an edit was stored on the server
 * and not only on screen.
 */
package com.brivara.digitalprint.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.PPtakeMainActivity;
import com.brivara.digitalprint.activity.addr.EditAddrActivity;
import com.brivara.digitalprint.activity.order.OrderConfirmActivity;
import com.brivara.digitalprint.activity.shopping.ShoppingCartActivity;
import com.brivara.digitalprint.adapter.ShoppingCartAdapter;
import com.brivara.digitalprint.bean.ShoppingCartBean;
import com.brivara.digitalprint.model.NativeImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Job 11: the shopping cart. */
public class CartTest extends CartBase {
	static final int TOTAL = R.id.textView_activityShoppingCart_activityPrice, NOTICE = R.id.textView_activityShoppingCart_initPriceNotice;

	@Test
	public void loadsActivitiesLinesDiscountsAndTotals() throws Exception {
		ShoppingCartActivity a = cart("u1001");
		assertEquals("满100减10,满200减25", text(a, R.id.textView_activityShoppingCart_h0001Activity));
		assertEquals("满59元包邮(新疆、西藏除外)", text(a, R.id.textView_activityShoppingCart_h0002Activity));
		assertEquals(Arrays.asList("6寸照片冲印 富士6寸光面相纸", "实木相框 7寸松木", "台历 2025年铜版纸", "LOMO卡 4张/套珠光卡纸",
				"定制马克杯 11oz陶瓷", "证件照 一寸 8张", "个人写真套餐 "), col(a, NAME));
		assertEquals(Arrays.asList("¥0.50 x 25", "¥39.00 x 1", "¥68.00 x 1", "¥19.90 x 2", "¥45.00 x 1", "¥15.00 x 1", "¥199.00 x 1"), col(a, PRICE));
		// "5+" is the count shown for the photo line, whose photos have uneven counts (10/10/5).
		assertEquals(Arrays.asList("5+", "1", "1", "2", "1", "1", "1"), col(a, NUM));
		assertEquals("6寸照片满20张立减5元", text(row(a, 0), R.id.textView_adapterShoppingCart_ActivityContent));
		assertEquals(View.GONE, row(a, 1).findViewById(R.id.relativeLayout_adapterShoppingCart_ActivityContent).getVisibility());
		assertEquals("413.30", text(a, TOTAL));
		assertEquals("总额 : ¥418.30 折扣商品立减 : ¥5.00", text(a, NOTICE));
		waitShown(list(a), PHOTO1, PHOTO6, "2025年1月");
	}

	/** Types into a line's count and presses Done; returns what the field showed. */
	static String type(ShoppingCartActivity a, int line, String num) {
		EditText e = row(a, line).findViewById(NUM);
		e.setText(num);
		// The text is read before Done, so it shows the limits the field applies while typing:
		// "12345" becomes "1234" and "0" becomes "1".
		String shown = e.getText().toString();
		e.onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle();
		return shown;
	}

	@Test
	public void countsAreSavedWithinOneTo9999() throws Exception {
		ShoppingCartActivity a = cart("u1001");
		assertEquals("5+", type(a, 0, "5+")); // Done on the uneven count as shown keeps 10/10/5
		assertEquals("¥0.50 x 25", text(row(a, 0), PRICE));
		tap(row(a, 0), ADD); // every photo of 10/10/5 becomes 6: 18, under the h0003's 20
		tap(row(a, 1), MINUS); // stays 1
		tap(row(a, 1), ADD);
		tap(row(a, 4), ADD); // a gift line keeps its count too
		assertEquals("1234", type(a, 2, "12345"));
		assertEquals("1", type(a, 3, "0"));
		assertEquals("9999", type(a, 5, "9999"));
		// 9999 is the upper limit, so ADD leaves the count unchanged.
		tap(row(a, 5), ADD);
		List<String> counts = Arrays.asList("¥0.50 x 18", "¥39.00 x 2", "¥68.00 x 1234", "¥19.90 x 1", "¥45.00 x 2", "¥15.00 x 9999", "¥199.00 x 1");
		assertEquals(counts, col(a, PRICE));
		// 9.00 + 78.00 + 83912.00 + 19.90 + 90.00 + 149985.00 + 199.00 = 234292.90; 18 photos miss
		// the 20-photo discount, so the notice shows only the total.
		assertEquals("234292.90", text(a, TOTAL));
		assertEquals("¥234292.90", text(a, NOTICE));
		assertEquals(counts, col(cart("u1001"), PRICE));
	}

	@Test
	public void aRefusedCountIsPutBack() throws Exception {
		ShoppingCartActivity a = cart("u1001");
		send("DelShoppingCartReq", "{UserID:u1001,CartID:sc1007}"); // gone elsewhere: the next edit is refused
		tap(row(a, 0), ADD);
		tap(row(a, 1), ADD);
		assertEquals("购物车中没有该商品，请刷新后重试", alert());
		// The alert comes from the server, and the first two lines keep their earlier counts and
		// total, so a refused edit is rolled back on screen.
		assertEquals(Arrays.asList("¥0.50 x 25", "¥39.00 x 1"), col(a, PRICE).subList(0, 2));
		assertEquals("413.30", text(a, TOTAL));
	}

	@Test
	public void selectionDrivesTotalsAndNothingSelectedIsRefused() throws Exception {
		ShoppingCartActivity a = cart("u1001");
		tap(row(a, 0), SELECT);
		assertEquals("405.80", text(a, TOTAL));
		assertEquals("¥405.80", text(a, NOTICE));
		assertFalse(a.findViewById(ALL).isSelected());
		tap(a, ALL);
		assertEquals("413.30", text(a, TOTAL));
		assertTrue(a.findViewById(ALL).isSelected());
		tap(a, ALL);
		assertEquals("¥0.00", text(a, NOTICE));
		// With nothing selected the delete button cannot be clicked, and 结算 answers with an alert.
		assertFalse(a.findViewById(DEL).isClickable());
		tap(a, PAY);
		assertEquals("未选择任何商品", alert());
	}

	@Test
	public void deletesTheSelectedLinesAfterConfirming() throws Exception {
		ShoppingCartActivity a = cart("u1001");
		tap(a, ALL);
		tap(row(a, 0), SELECT);
		tap(row(a, 3), SELECT);
		tap(a, DEL);
		assertEquals("确定要删除选中的产品么？", alert());
		confirm(false);
		assertEquals(7, col(a, NAME).size());
		tap(a, DEL);
		confirm(true);
		List<String> left = Arrays.asList("实木相框 7寸松木", "台历 2025年铜版纸", "定制马克杯 11oz陶瓷", "证件照 一寸 8张", "个人写真套餐 ");
		assertEquals(left, col(a, NAME));
		// The calendar photo still loads after the rows shift up.
		waitShown(list(a), PHOTO6);
		assertEquals(left, col(cart("u1001"), NAME));
	}

	/** Returns to the cart (it loads again) and taps 结算 past its 500 ms guard; gives the screen it started. */
	Intent pay() {
		// Pausing and resuming makes the cart load again, so a server change made through send()
		// takes effect.
		ctl.pause().resume();
		settle();
		long t = System.currentTimeMillis();
		// Waits more than 500 ms of real time so the double-click guard on 结算 does not drop the
		// tap.
		waitFor(() -> System.currentTimeMillis() - t > 500);
		tap(ctl.get(), PAY);
		return shadowOf(ctl.get()).getNextStartedActivity();
	}

	@Test
	public void payOpensOrderConfirmOrNewAddressAndGoShoppingReturnsToStart() throws Exception {
		ShoppingCartActivity a = cart("u1001");
		Intent i = pay();
		assertEquals(OrderConfirmActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("a1001", new JSONObject(i.getStringExtra("UserInfo")).getString("AddrID"));
		assertEquals(7, new JSONArray(i.getStringExtra("CartList")).length());
		assertEquals("413.30", i.getStringExtra("TotalPrice"));
		send("DelUserAddrReq", "{UserID:u1001,AddrID:a1001}"); // a1002 becomes the default
		// Deleting a1001 makes a1002 the default, and the next checkout carries it.
		assertEquals("a1002", new JSONObject(pay().getStringExtra("UserInfo")).getString("AddrID"));
		send("DelUserAddrReq", "{UserID:u1001,AddrID:a1002}");
		// With no address left, 结算 opens the address editor instead of order confirm.
		assertEquals(EditAddrActivity.class.getName(), pay().getComponent().getClassName());
		a = cart("u1002");
		i = pay();
		assertEquals(EditAddrActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("shoppingCreate", i.getStringExtra("addrType"));
		// u1002 has no address, so the editor is opened in shoppingCreate mode with that cart's
		// 3.00 total.
		assertEquals("3.00", i.getStringExtra("TotalPrice"));
		// u1002 has one line, so position 1 is the footer row with the go-shopping button.
		tap(row(a, 1), R.id.button_footerShoppingCart_goShopping);
		assertEquals(PPtakeMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		a = cart("u1003");
		assertEquals(View.VISIBLE, a.findViewById(R.id.relativeLayout_activityShoppingCart_empty).getVisibility());
		tap(a, R.id.button_activityShoppingCart_empty);
		assertEquals(PPtakeMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** A wood or LOMO line rebound from another line whose photo is still loading shows only its own photo. */
	@Test
	public void aRecycledWoodOrLomoLineShowsOnlyItsOwnPhoto() throws Exception {
		ShoppingCartActivity a = cart("u1001");
		String img = server.getBaseUrl() + "/print/image/";
		List<ShoppingCartBean> lines = new ArrayList<ShoppingCartBean>();
		for (int line : new int[] {1, 3}) { // wood (photo5), LOMO (photo10); each copied with photo1
			// Each old line is followed by a copy that shows only photo1, whose image is already
			// cached.
			ShoppingCartBean old = (ShoppingCartBean) list(a).getAdapter().getItem(line), now = new ShoppingCartBean(old.toConfirmJSONObject());
			now.setPhotoList(new JSONArray("[{PhotoURL:'" + img + "photo1'}]"));
			lines.addAll(List.of(old, now));
		}
		// A copy of the wood line whose wide frame background, photo2, is not cached yet.
		lines.add(new ShoppingCartBean(lines.get(1).toConfirmJSONObject().put("BackgroundURLH", img + "photo2"))); // photo1 in a frame still to load
		NativeImageLoader loader = NativeImageLoader.getInstance();
		loader.clearMemoryCache();
		int[] done = {0};
		loader.loadNetworkImage(img + "photo1", (b, u) -> done[0]++);
		loader.loadNetworkImage(img + "wood_h", (b, u) -> done[0]++);
		waitFor(() -> done[0] == 2); // photo1 and the wide frame are cached, the old lines' photos are not
		// The adapter is built directly, so views can be bound in a chosen order without a real
		// list doing it.
		ShoppingCartAdapter ad = new ShoppingCartAdapter(a, lines, list(a), null);
		// Each inner getView result is passed on as convertView, as ListView recycling would. The
		// first binding starts a load that is still pending when the view is bound to a line with
		// a cached photo.
		View wood = ad.getView(1, ad.getView(0, null, null), null), lomo = ad.getView(3, ad.getView(2, null, null), null),
				framed = ad.getView(1, ad.getView(4, null, null), null);
		for (String p : new String[] {"photo5", "photo10", "photo2"}) loader.loadNetworkImage(img + p, (b, u) -> done[0]++);
		// done reaches 5 once the three loads started by the first bindings have finished, and
		// their late results must not replace the newer binding.
		waitFor(() -> done[0] == 5);
		assertEquals(PHOTO1, drawn(wood).getPixel(50, 50));
		assertEquals(0xFF8B5A2B, drawn(framed).getPixel(2, 2)); // the wood frame's edge
		assertEquals(Set.of(PHOTO1), shown(lomo.findViewById(R.id.imageView_adapterShoppingCart_userLomo)));
	}

	static Bitmap drawn(View row) {
		// The wood view is laid out at 100 by 100 and drawn onto a bitmap, so (50, 50) is its
		// centre and (2, 2) falls on the frame edge.
		Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		View w = row.findViewById(R.id.woodProductView_adapterShoppingCart);
		w.layout(0, 0, 100, 100);
		w.draw(new Canvas(b));
		return b;
	}
}
