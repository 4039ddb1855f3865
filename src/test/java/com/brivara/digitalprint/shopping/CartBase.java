/*
 * Base class for the cart tests. It signs in a chosen user, builds ShoppingCartActivity through a
 * controller kept in ctl, and waits for the progress dialogs to close before anything is read. The
 * readers build new row views from the list adapter, read texts by id, and collect every text and
 * the centre pixel of every bitmap under a view, so pictures can be checked by colour; native
 * graphics mode gives those pixels real values. send() changes server state with the same call
 * service the app uses, so a test can change the data behind a screen that is already open.
 */
package com.brivara.digitalprint.shopping;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.ServerTestBase;
import com.brivara.digitalprint.activity.shopping.ShoppingCartActivity;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.network.PPtakeCallService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Opens the cart signed in (on a screen tall enough for every line) and reads what it shows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2400dp")
abstract class CartBase extends ServerTestBase {
	static final int NAME = R.id.textView_adapterShoppingCart_productName, PRICE = R.id.textView_adapterShoppingCart_productPriceNum,
			NUM = R.id.editText_adapterShoppingCart_num, NEXT = R.id.button_adapterShoppingCart_next,
			SELECT = R.id.button_adapterShoppingCart_select, ADD = R.id.button_adapterShoppingCart_add,
			MINUS = R.id.button_adapterShoppingCart_minus, PAY = R.id.button_activityShoppingCart_payCart,
			DEL = R.id.button_activityShoppingCart_header_navigation_delCart,
			ALL = R.id.button_activityShoppingCart_header_navigation_selectall;
	/** Centre colours of seed photos: photo1, photo6 (first of the calendar line). */
	static final int PHOTO1 = 0xFFE8A060, PHOTO6 = 0xFF4090C0;

	/**
	 * Kept so that a test can pause and resume the same cart screen after cart() returns.
	 */
	ActivityController<ShoppingCartActivity> ctl;

	ShoppingCartActivity cart(String user) throws Exception {
		// Set before the activity is built, so its first load runs as this user.
		Global.userInfo = new JSONObject("{\"UserID\":\"" + user + "\"}");
		ctl = Robolectric.buildActivity(ShoppingCartActivity.class).setup();
		settle();
		return ctl.get();
	}

	/** Sends a request to the server as the app does and waits for the reply. */
	static void send(String msgType, String content) throws Exception {
		// A one-element array, so the callback lambda can set the flag.
		boolean[] done = {false};
		new PPtakeCallService(d -> done[0] = true).callOAService("", msgType, new JSONObject(content));
		waitFor(() -> done[0]);
	}

	/** Idles until no progress dialog is up. */
	static void settle() {
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// Only a ProgressDialog that is showing keeps the wait going; custom alerts stay
				// up, so alert() and confirm() can use them afterwards.
				if (d instanceof ProgressDialog && d.isShowing()) return false;
			}
			return true;
		});
	}

	static ListView list(Activity a) {
		return a.findViewById(R.id.listView_activityShoppingCart);
	}

	static View row(ListView lv, int i) {
		// No header offset here: position i is the i-th cart line, and the footer row comes after
		// the last line.
		return lv.getAdapter().getView(i, null, lv);
	}

	static View row(Activity a, int i) {
		return row(list(a), i);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static void tap(View v, int id) {
		v.findViewById(id).performClick();
		// Every tap waits for the loading it starts, so callers read the finished screen.
		settle();
	}

	static void tap(Activity a, int id) {
		tap(a.getWindow().getDecorView(), id);
	}

	static String alert() {
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.textView_CustomDialog_message);
	}

	static void confirm(boolean yes) {
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), yes ? R.id.button_CustomDialog_positive : R.id.button_CustomDialog_negative);
	}

	/** The text of view id in each cart line. */
	static List<String> col(Activity a, int id) {
		List<String> out = new ArrayList<String>();
		// count - 1 leaves out the last adapter position, which is the footer row and has none of
		// the line views.
		for (int i = 0; i < list(a).getAdapter().getCount() - 1; i++) out.add(text(row(a, i), id));
		return out;
	}

	/** Every text and the centre colour of every picture under v. */
	static Set<Object> shown(View v) {
		Set<Object> out = new HashSet<Object>();
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
			// The centre pixel is added as an Integer, so it matches PHOTO1 and PHOTO6 once they
			// are autoboxed in waitShown.
			if (b != null) out.add(b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(shown(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	static void waitShown(View v, Object... what) {
		// Images load asynchronously, so the check is repeated until every expected text and
		// colour is present.
		waitFor(() -> shown(v).containsAll(java.util.Arrays.asList(what)));
	}

	IntentForResult started;

	/** Taps a line's details button and opens the screen the cart started. */
	<T extends Activity> T open(Activity a, int line, Class<T> c) {
		tap(row(a, line), NEXT);
		// The request is kept in started once the detail screen has been built from its intent.
		started = shadowOf(a).getNextStartedActivityForResult();
		T t = Robolectric.buildActivity(c, started.intent).setup().get();
		settle();
		return t;
	}
}
