/*
 * Base for the address and coupon screen tests. open fakes a signed-in user by setting
 * Global.userInfo, builds the intent from name/value extras and hands it to start. start runs the
 * activity through setup and waits for its requests. settle is the shared sync point after every
 * click, so a test reads views only once no progress dialog is showing. ctl keeps the last
 * controller so a test can pause and resume that screen.
 */
package com.brivara.digitalprint.addr;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.ServerTestBase;
import com.brivara.digitalprint.model.Global;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Opens a screen signed in and reads what it shows. */
abstract class AddrBase extends ServerTestBase {
	<T extends Activity> T open(Class<T> c, String user, String... extras) throws Exception {
		Global.userInfo = new JSONObject("{\"UserID\":\"" + user + "\"}");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), c);
		// extras alternate name and value; an odd count fails on the missing last value.
		for (int i = 0; i < extras.length; i += 2) {
			in.putExtra(extras[i], extras[i + 1]);
		}
		return start(c, in);
	}

	/** Last screen started, to pause and resume it. */
	ActivityController<?> ctl;

	<T extends Activity> T start(Class<T> c, Intent in) {
		ActivityController<T> ac = Robolectric.buildActivity(c, in).setup();
		ctl = ac;
		settle();
		return ac.get();
	}

	/** Idles until no progress dialog is up (all replies handled). */
	static void settle() {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// A showing progress dialog marks a request in flight; any other dialog, or none at
			// all, counts as settled.
			return !(d instanceof ProgressDialog && d.isShowing());
		});
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	static String alert() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_CustomDialog_message)).getText().toString();
	}

	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	/** The text of view id in each list row (footers left out). */
	static List<String> rows(ListView lv, int id) {
		List<String> out = new ArrayList<String>();
		// The adapter's count includes footers, so they are left off the end; each row is built
		// fresh by getView and trimmed.
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			out.add(((TextView) row(lv, i).findViewById(id)).getText().toString().trim());
		}
		return out;
	}
}
