/*
 * Drives the cart screen from CartBase into the screens its lines open: each line type's preview,
 * and the photo-print detail screen, whose count edits and deletions must flow back into the cart
 * and still be there when the cart is opened again. The detail screen is opened with the cart
 * paused and stopped, and back() replays Android's return path by hand: restart, deliver the
 * result, resume.
 */
package com.brivara.digitalprint.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.shopping.ShoppingCalendarPreviewActivity;
import com.brivara.digitalprint.activity.shopping.ShoppingCartActivity;
import com.brivara.digitalprint.activity.shopping.ShoppingIDPhotoViewActivity;
import com.brivara.digitalprint.activity.shopping.ShoppingLomoPreviewActivity;
import com.brivara.digitalprint.activity.shopping.ShoppingPhotographPreviewActivity;
import com.brivara.digitalprint.activity.shopping.ShoppingPrintDetailActivity;
import com.brivara.digitalprint.activity.shopping.ShoppingWoodPreviewActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 12 and 13: the screens a cart line opens. */
public class LineScreensTest extends CartBase {
	/**
	 * Ids of the count field and delete button inside a detail-screen row.
	 */
	static final int DNUM = R.id.editText_adapterShoppingPrintDetail_num, DDEL = R.id.button_adapterShoppingPrintDetail_del;

	static View decor(Activity a) {
		return a.getWindow().getDecorView();
	}

	/**
	 * Dialog overload, so the photo preview dialog's window can be searched like an activity's.
	 */
	static View decor(android.app.Dialog a) {
		return a.getWindow().getDecorView();
	}

	@Test
	public void eachLineTypeOpensItsPreviewWithThatLinesContent() throws Exception {
		ShoppingCartActivity a = cart("u1001");
		// The second argument is the cart row; in the u1001 cart rows 0 to 6 are the print, wood,
		// calendar, lomo, gift, ID photo and photograph lines.
		ShoppingWoodPreviewActivity w = open(a, 1, ShoppingWoodPreviewActivity.class);
		assertEquals("实木相框 7寸松木", text(w, R.id.textView_activityShoppingWoodPreview_name));
		assertEquals("¥39.00 x 1", text(w, R.id.textView_activityShoppingWoodPreview_price));
		View frame = w.findViewById(R.id.woodProductView_activityShoppingWoodPreview_image);
		// the wide photo5 turns the 5:7 frame wide and shows in it
		waitFor(() -> frame.getLayoutParams().width > frame.getLayoutParams().height);
		// The frame is drawn into a bitmap of its laid-out size until the centre pixel has the
		// photo's colour, since the picture arrives after the resize.
		Bitmap b = Bitmap.createBitmap(frame.getLayoutParams().width, frame.getLayoutParams().height, Bitmap.Config.ARGB_8888);
		frame.layout(0, 0, b.getWidth(), b.getHeight());
		waitFor(() -> { frame.draw(new Canvas(b)); return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == 0xFFC08040; });

		ShoppingCalendarPreviewActivity c = open(a, 2, ShoppingCalendarPreviewActivity.class);
		assertEquals(13, ((ListView) c.findViewById(R.id.listView_activityShoppingCalendarPreview)).getAdapter().getCount());
		waitShown(decor(c), "起始月份：2025-01", "第1页", "2025年1月", PHOTO6);
		ShoppingLomoPreviewActivity l = open(a, 3, ShoppingLomoPreviewActivity.class);
		assertEquals(4, ((ListView) l.findViewById(R.id.listView_activityShoppingLomoPreview)).getAdapter().getCount());
		waitShown(decor(l), "第1张", "夏天的风", 0xFFE0B030);
		waitShown(decor(open(a, 5, ShoppingIDPhotoViewActivity.class)), 0xFF3050D0);

		ShoppingPhotographPreviewActivity p = open(a, 6, ShoppingPhotographPreviewActivity.class);
		assertEquals("个人写真套餐", text(p, R.id.textView_activityShoppingPhotographPreview_name));
		assertEquals("¥199.00", text(p, R.id.textView_activityShoppingPhotographPreview_couponPrice));
		TextView price = p.findViewById(R.id.textView_activityShoppingPhotographPreview_price);
		assertEquals("¥299.00", price.getText().toString());
		assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(server.getBaseUrl() + "/print/page/product_P9001",
				shadowOf((android.webkit.WebView) p.findViewById(R.id.webView_activityShoppingPhotographPreview)).getLastLoadedUrl());
		tap(row(a, 4), NEXT); // a gift line has no screen
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	/** Presses and lets go of the device's back key. */
	static void backKey(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	ShoppingPrintDetailActivity detail(ShoppingCartActivity a) {
		ShoppingPrintDetailActivity d = open(a, 0, ShoppingPrintDetailActivity.class);
		// Takes the controlled activity through pause and stop, as when the detail screen covers
		// the cart, so back() can restart and resume it in order.
		ctl.pause().stop();
		return d;
	}

	/** Hands the finished detail screen's result back to the cart the way Android does. */
	void back(ShoppingCartActivity a, ShoppingPrintDetailActivity d) {
		// The detail must have finished itself, through the back key or after deleting its photos,
		// before its result is delivered.
		assertTrue(d.isFinishing());
		ctl.restart();
		// The result goes to the cart between restart and resume, matched to the intent the cart
		// started the detail with.
		shadowOf(a).receiveResult(started.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		ctl.resume();
		settle();
	}

	static List<String> nums(ListView lv) {
		String[] out = new String[lv.getAdapter().getCount()];
		// Counts are read in list order; an empty adapter gives an empty list.
		for (int i = 0; i < out.length; i++) out[i] = text(row(lv, i), DNUM);
		return Arrays.asList(out);
	}

	@Test
	public void photoPrintDetailEditsCountsDeletesAndPreviewsAndTheCartSavesIt() throws Exception {
		ShoppingCartActivity a = cart("u1001");
		ShoppingPrintDetailActivity d = detail(a);
		ListView lv = d.findViewById(R.id.listView_activityShoppingPrintDetail);
		assertEquals(Arrays.asList("10", "10", "5"), nums(lv));
		assertEquals("6寸照片", text(row(lv, 0), R.id.textView_adapterShoppingPrintDetail_productName));
		assertEquals("¥0.50", text(row(lv, 0), R.id.textView_adapterShoppingPrintDetail_productPrice));
		tap(row(lv, 0), R.id.imageView_adapterShoppingPrintDetail);
		waitShown(decor(ShadowDialog.getLatestDialog()), PHOTO1);
		((EditText) row(lv, 1).findViewById(DNUM)).setText("3");
		// The field caps at 9999: an over-long paste and a five-digit value both end as 9999
		// instead of failing.
		EditText big = row(lv, 2).findViewById(DNUM);
		big.setText("99999999999"); // pasted, too long for an int
		assertEquals("9999", big.getText().toString());
		big.setText("12345");
		assertEquals("9999", big.getText().toString());
		tap(row(lv, 0), DDEL);
		assertEquals("确定要删除这张照片么？", alert());
		confirm(true);
		// Deleting row 0 removes the photo that kept its count of 10, leaving the edited 3 and
		// 9999.
		assertEquals(Arrays.asList("3", "9999"), nums(lv));
		backKey(d); // the same as the title bar's back button
		back(a, d);
		// The cart row now reads 3+ and its quantity is the sum of the remaining counts, 3 + 9999
		// = 10002.
		assertEquals("3+", text(row(a, 0), NUM));
		assertEquals("¥0.50 x 10002", text(row(a, 0), PRICE));
		// Opening the cart again shows the same totals and counts, so the edits were saved rather
		// than only held on screen.
		a = cart("u1001");
		assertEquals("¥0.50 x 10002", text(row(a, 0), PRICE));
		assertEquals(Arrays.asList("3", "9999"), nums(detail(a).findViewById(R.id.listView_activityShoppingPrintDetail)));
	}

	/** Deletes every photo of the first line in its detail screen and goes back to the cart. */
	void deleteEveryPhoto(ShoppingCartActivity a) {
		ShoppingPrintDetailActivity d = detail(a);
		ListView lv = d.findViewById(R.id.listView_activityShoppingPrintDetail);
		// Each pass deletes row 0 and confirms, until the adapter is empty, so any photo count
		// works.
		while (lv.getAdapter().getCount() > 0) {
			tap(row(lv, 0), DDEL);
			confirm(true);
		}
		back(a, d);
	}

	@Test
	public void deletingEveryPhotoRemovesTheLine() throws Exception {
		ShoppingCartActivity a = cart("u1001");
		deleteEveryPhoto(a);
		// Of the seven lines, six remain and the wood line moves up to row 0.
		assertEquals(6, col(a, NAME).size());
		assertTrue(a.findViewById(DEL).isClickable());
		assertEquals("实木相框 7寸松木", text(row(a, 0), NAME));
		waitShown(list(a), PHOTO6);
		assertEquals(col(a, NAME), col(cart("u1001"), NAME));
		a = cart("u1002"); // its only line
		deleteEveryPhoto(a);
		// u1002 is left with no lines, so the empty layout shows and paying is disabled.
		assertEquals(View.VISIBLE, a.findViewById(R.id.relativeLayout_activityShoppingCart_empty).getVisibility());
		assertFalse(a.findViewById(PAY).isClickable());
	}
}
