package com.brivara.digitalprint.shopping;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.ServerTestBase;
import com.brivara.digitalprint.activity.shopping.ShoppingCartActivity;
import com.brivara.digitalprint.model.Global;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Opens the cart signed in, and reads its rows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h2400dp")
abstract class CartBase extends ServerTestBase {
	static final int NAME = R.id.textView_adapterShoppingCart_productName, PRICE = R.id.textView_adapterShoppingCart_productPriceNum,
			NUM = R.id.editText_adapterShoppingCart_num, NEXT = R.id.button_adapterShoppingCart_next;

	ShoppingCartActivity cart(String user) throws Exception {
		Global.userInfo = new JSONObject("{\"UserID\":\"" + user + "\"}");
		ShoppingCartActivity a = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		settle();
		return a;
	}

	/** Idles until no progress dialog is up and the images are in. */
	static void settle() {
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof ProgressDialog && d.isShowing()) return false;
			}
			return true;
		});
	}

	static ListView list(Activity a) {
		return a.findViewById(R.id.listView_activityShoppingCart);
	}

	static View row(Activity a, int i) {
		ListView lv = list(a);
		return lv.getAdapter().getView(i, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void tap(View v, int id) {
		v.findViewById(id).performClick();
		settle();
	}

	/** One column of the cart: the text of view id in each row. */
	static List<String> col(Activity a, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list(a).getAdapter().getCount() - 1; i++) out.add(text(row(a, i), id));
		return out;
	}
}
