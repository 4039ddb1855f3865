/*
 * Exercises PersonalCenterActivity and the settings popup of PPtakeMainActivity against the stub
 * server data. Each test signs a user in through Global.userInfo, builds the screen and waits for
 * the account summary load. It checks counts, visibility and icons, then clicks each entry and
 * uses the consumed next-started intent to check which screen opens with which extras. Two
 * variations change the data: an account whose summary is refused, and a second StubServer started
 * from an edited copy of stubs/seed.json.
 */
package com.brivara.digitalprint.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.PPtakeMainActivity;
import com.brivara.digitalprint.activity.addr.ManageAddrActivity;
import com.brivara.digitalprint.activity.order.MyOrderListActivity;
import com.brivara.digitalprint.activity.personal.ModifyPasswordActivity;
import com.brivara.digitalprint.activity.personal.MyCouponAcitiviy;
import com.brivara.digitalprint.activity.personal.PersonalCenterActivity;
import com.brivara.digitalprint.activity.personal.PhoneActivity;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.utils.ImageUtils;
import com.brivara.digitalprintpptake.LoginActivity;
import com.brivara.stubserver.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 4 (personal centre) and 3 (settings popup of the BAI_DU / WO_YUN hosts). */
public class PersonalCentreTest extends AccountTestBase {

	static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/**
	 * Compares the resource id the background drawable was created from, which is how enabled and
	 * disabled icons are told apart.
	 */
	static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Clicking id opens cls; returns its intent. */
	static Intent opens(Activity a, int id, Class<?> cls) {
		click(a, id);
		return next(a, cls);
	}

	/**
	 * The service entry must start an ACTION_CALL intent for the fixed service number rather than
	 * open a screen.
	 */
	static void assertCallsService(Activity a) {
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());
	}

	@Test
	public void personalCentreShowsAccountAndOpensItsScreens() throws Exception {
		// The assertions below expect the stub data to give this account one order in each pending
		// state, seven cart items, coupons and a bound phone.
		signIn("u1001", "zhangsan");
		PersonalCenterActivity pc = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		// Waits for the summary load's progress dialog to close before any count is read.
		loaded();
		assertEquals("zhangsan", text(pc, R.id.textView_activityPersonalCenter_userinfo));
		assertEquals("1", text(pc, R.id.textView_activityPersonalCenter_fukuanCount));
		assertEquals("1", text(pc, R.id.textView_activityPersonalCenter_fahuoCount));
		assertEquals("1", text(pc, R.id.textView_activityPersonalCenter_shouhuoCount));
		assertEquals(View.VISIBLE, shown(pc, R.id.relativeLayout_activityPersonalCenter_fukuanCount));
		assertEquals("7", text(pc, R.id.textView_activityBase_trolleyCount));
		assertEquals(View.VISIBLE, shown(pc, R.id.relativeLayout_activityBase_trolleyCount));
		assertEquals(R.drawable.personal_quan_enable, background(pc.findViewById(R.id.imageView_activityPersonalCenter_quan)));
		assertEquals(View.VISIBLE, shown(pc, R.id.relativeLayout_activityPersonalCenter_password));
		assertEquals(View.VISIBLE, shown(pc, R.id.relativeLayout_activityPersonalCenter_phone));

		int[] status = { R.id.button_activityPersonalCenter_fukuan, R.id.button_activityPersonalCenter_fahuo,
				R.id.button_activityPersonalCenter_shouhuo };
		// The three status buttons pass orderType "1", "2" and "3" in that order, while the
		// all-orders button passes none.
		for (int i = 0; i < 3; i++) {
			assertEquals("" + (i + 1), opens(pc, status[i], MyOrderListActivity.class).getStringExtra("orderType"));
		}
		assertNull(opens(pc, R.id.button_activityPersonalCenter_myOrder, MyOrderListActivity.class).getStringExtra("orderType"));
		opens(pc, R.id.button_activityPersonalCenter_addr, ManageAddrActivity.class);
		opens(pc, R.id.button_activityPersonalCenter_quan, MyCouponAcitiviy.class);
		opens(pc, R.id.button_activityPersonalCenter_password, ModifyPasswordActivity.class);
		// The phone button forwards the bound number from the loaded summary as the phoneNo extra.
		assertEquals("13800138000", opens(pc, R.id.button_activityPersonalCenter_phone, PhoneActivity.class).getStringExtra("phoneNo"));

		// The setting button toggles the inline settings panel: the first click shows it, the
		// second hides it.
		click(pc, R.id.button_activityPersonalCenter_setting);
		assertEquals(View.VISIBLE, shown(pc, R.id.linearLayout_activityPersonalCenter_setting));
		click(pc, R.id.button_activityPersonalCenter_setting);
		assertEquals(View.GONE, shown(pc, R.id.linearLayout_activityPersonalCenter_setting));
		// A file placed in the image cache directory must be gone after the clear button, which
		// also shows the success dialog.
		File cached = new File(ImageUtils.getImageCacheDir(), "cached.jpg");
		assertTrue(cached.createNewFile());
		click(pc, R.id.button_activityPersonalCenter_clear);
		assertEquals("清空成功", dialogText());
		assertFalse(cached.exists());
		click(pc, R.id.button_activityPersonalCenter_service);
		assertCallsService(pc);

		// Exit finishes the screen and signs out, so a freshly built launcher's setting button
		// then opens LoginActivity.
		click(pc, R.id.button_activityPersonalCenter_exit);
		assertTrue(pc.isFinishing());
		PPtakeMainActivity main = Robolectric.buildActivity(PPtakeMainActivity.class).setup().get();
		opens(main, R.id.button_activityBase_settingBtn, LoginActivity.class);
	}

	/** Without the account summary (refused), its buttons stay put and exit still signs out. */
	@Test
	public void refusedSummaryLeavesItsButtonsIdle() throws Exception {
		// The stub server refuses this account's summary, so a failure dialog appears; waiting for
		// any dialog text marks the end of the load.
		signIn("u9999", "nobody");
		PersonalCenterActivity pc = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		waitFor(() -> dialogText().length() > 0);
		// Without the summary these three buttons start nothing. Each click is checked on its own
		// because getNextStartedActivity consumes what it returns.
		for (int id : new int[] { R.id.button_activityPersonalCenter_phone, R.id.button_activityPersonalCenter_about,
				R.id.button_activityPersonalCenter_disclaimer }) {
			click(pc, id);
			assertNull(shadowOf(pc).getNextStartedActivity());
		}
		click(pc, R.id.button_activityPersonalCenter_exit);
		assertTrue(pc.isFinishing());
		// Exit still clears the signed-in user even though the summary never loaded.
		assertNull(Global.userInfo);
	}

	@Test
	public void thirdPartyAccountWithLongNameAndNothingPending() throws Exception {
		// A separate server runs from a copy of the seed data with the third-party display name
		// lengthened, so the shared seed file is left untouched.
		File seed = File.createTempFile("seed", ".json");
		seed.deleteOnExit();
		String text = new String(Files.readAllBytes(new File("stubs/seed.json").toPath()), "UTF-8");
		Files.write(seed.toPath(), text.replace("百度用户_wangwu", "百度用户_abcdefghijklmnopqrstuvwxyz").getBytes("UTF-8"));
		StubServer other = StubServer.start(0, seed.getPath());
		try {
			// The per-test server from startServer keeps running and is stopped in stopServer;
			// this second one is stopped in the finally block.
			Global.SERVER_URL = other.getUrl();
			signIn("u1003", "x");
			// The avatar URL points at the second server, so the photo download can be awaited
			// below.
			Global.userInfo.put("UserPhoto", other.getBaseUrl() + "/print/image/avatar");
			PersonalCenterActivity pc = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
			loaded();
			ImageView photo = (ImageView) pc.findViewById(R.id.imageView_activityPersonalCenter_userinfo);
			waitFor(() -> photo.getDrawable() != null);
			// The name is cut to its first 20 characters and followed by "..." (the 5-character
			// prefix plus 15 letters).
			assertEquals("百度用户_abcdefghijklmno...", text(pc, R.id.textView_activityPersonalCenter_userinfo));
			// With nothing pending, no coupons and no password or phone rows, every badge and
			// optional row is hidden and the coupon icon is the disabled one.
			assertEquals(View.GONE, shown(pc, R.id.relativeLayout_activityPersonalCenter_password));
			assertEquals(View.GONE, shown(pc, R.id.relativeLayout_activityPersonalCenter_phone));
			assertEquals(View.GONE, shown(pc, R.id.relativeLayout_activityPersonalCenter_fukuanCount));
			assertEquals(View.GONE, shown(pc, R.id.relativeLayout_activityBase_trolleyCount));
			assertEquals(R.drawable.personal_quan_unable, background(pc.findViewById(R.id.imageView_activityPersonalCenter_quan)));
		} finally {
			other.stop();
		}
	}

	@Test
	public void settingsPopupOutsidePptake() throws Exception {
		// With the BAI_DU host, the settings live in a popup on the launcher. Its icon and coupon
		// badge depend on the signed-in account.
		Global.SDK_FOR = Global.BAI_DU;
		signIn("u1001", "zhangsan");
		ActivityController<PPtakeMainActivity> controller = Robolectric.buildActivity(PPtakeMainActivity.class).setup();
		PPtakeMainActivity main = controller.get();
		loaded();
		View setting = main.findViewById(R.id.button_activityBase_settingBtn);
		assertEquals(R.drawable.navigation_setting_have, background(setting));
		setting.performClick();
		// The popup found here and its content view are reused by every later click, which the
		// button loop relies on.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = pop.getContentView();
		assertEquals(View.VISIBLE, content.findViewById(R.id.relativeLayout_PopWindow_couponCount).getVisibility());
		assertEquals("4", ((TextView) content.findViewById(R.id.textView_PopWindow_couponCount)).getText().toString());
		setting.performClick();
		assertFalse(pop.isShowing());

		int[] buttons = { R.id.button_PopWindow_order, R.id.button_PopWindow_coupon, R.id.button_PopWindow_addr,
				R.id.button_PopWindow_clear, R.id.button_PopWindow_service };
		Class<?>[] screens = { MyOrderListActivity.class, MyCouponAcitiviy.class, ManageAddrActivity.class };
		// Each popup button must close the popup. The first three also start a screen, while clear
		// shows a dialog and service starts a call; those two are checked after the loop.
		for (int i = 0; i < buttons.length; i++) {
			setting.performClick();
			assertTrue(pop.isShowing());
			content.findViewById(buttons[i]).performClick();
			assertFalse(pop.isShowing());
			if (i < screens.length) {
				next(main, screens[i]);
			}
		}
		// The clear confirmation is still the latest dialog, and the call intent is the only
		// started activity not yet consumed.
		assertEquals("清空成功", dialogText());
		assertCallsService(main);

		// an account without coupons: plain icon, no count
		signIn("u1003", "wangwu");
		controller.pause().resume();
		loaded();
		assertEquals(R.drawable.navigation_setting, background(setting));
		assertEquals(View.GONE, content.findViewById(R.id.relativeLayout_PopWindow_couponCount).getVisibility());
	}
}
