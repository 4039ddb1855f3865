/*
 * Static helpers shared by the account-screen tests. signIn fakes a logged-in user by setting
 * Global.userInfo directly. The view helpers click, read or type into views by id. next and open
 * inspect and build the screen an activity started, and the dialog helpers read, click or wait for
 * the latest dialog shown.
 */
package com.brivara.digitalprint.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.ServerTestBase;
import com.brivara.digitalprint.model.Global;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Screen helpers for the account tests. */
public abstract class AccountTestBase extends ServerTestBase {

	static void signIn(String userId, String name) throws Exception {
		// Only UserID and UserName are set; tests needing more fields put them on Global.userInfo
		// afterwards.
		Global.userInfo = new JSONObject().put("UserID", userId).put("UserName", name);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The next screen started by a, checked to be cls. */
	static Intent next(Activity a, Class<?> cls) {
		// getNextStartedActivity consumes the intent, so each started screen can be checked once.
		// When nothing was started it returns null and the next line throws.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Builds the next screen started by a, checked to be cls. */
	static <T extends Activity> T open(Activity a, Class<T> cls) {
		// Building with the checked intent carries its extras into the new screen.
		return Robolectric.buildActivity(cls, next(a, cls)).setup().get();
	}

	/** The message of the CustomDialog shown last ("" when none is up). */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns "" instead of failing when no dialog was shown, the last one is closed, or it
		// lacks the message view. This lets tests poll it inside waitFor.
		TextView msg = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.textView_CustomDialog_message);
		return msg == null ? "" : msg.getText().toString();
	}

	static void clickDialog(int buttonId) {
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
	}

	/** Waits until the last shown dialog (the progress spinner of a load) has closed. */
	static void loaded() {
		// Counts as loaded once the latest dialog is closed or none exists, so it returns at once
		// if the load showed no dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}
}
