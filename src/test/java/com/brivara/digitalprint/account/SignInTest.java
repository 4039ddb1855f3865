/*
 * Drives the login screen, reached from the main screen's cart and settings buttons, and the
 * password-change screen, all under Robolectric against the test server. login is the shared step:
 * it opens the login screen the caller's click started, then checks the empty-name prompt, a wrong
 * password and the right one. It returns once that screen finishes. Global.userInfo is the
 * signed-in state these steps read, so a test clears it before signing in again.
 */
package com.brivara.digitalprint.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.PPtakeMainActivity;
import com.brivara.digitalprint.activity.personal.ModifyPasswordActivity;
import com.brivara.digitalprint.activity.personal.PersonalCenterActivity;
import com.brivara.digitalprint.activity.shopping.ShoppingCartActivity;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprintpptake.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 2 (sign in from the cart or settings button) and 22 (password screen). */
public class SignInTest extends AccountTestBase {
	/**
	 * These ids come from the login module's own R class, not the app's R.
	 */
	static final int NAME = com.brivara.digitalprintpptake.R.id.editText_activityLogin_userName;
	static final int PASSWORD = com.brivara.digitalprintpptake.R.id.editText_activityLogin_password;
	static final int LOGIN = com.brivara.digitalprintpptake.R.id.button_activityLogin_login;

	/** Signs in on the login screen that a opened; a wrong password shows the server's message. */
	static void login(PPtakeMainActivity a, String name, String password) {
		LoginActivity login = open(a, LoginActivity.class);
		click(login, LOGIN);
		// Tapping login with empty fields shows the name prompt without any server call, so it can
		// be read at once.
		assertEquals("请输入用户名", dialogText());
		type(login, NAME, name);
		type(login, PASSWORD, "bad" + password);
		click(login, LOGIN);
		// The wrong password does go to the server, so the test polls until the server's message
		// appears; Global.userInfo stays unset meanwhile.
		waitFor(() -> dialogText().equals("用户名或密码错误"));
		assertNull(Global.userInfo);
		type(login, PASSWORD, password);
		click(login, LOGIN);
		// A successful login finishes the screen; waiting for that is how the caller knows
		// Global.userInfo has been set.
		waitFor(login::isFinishing);
	}

	@Test
	public void signInFromCartAndFromSettings() {
		PPtakeMainActivity main = Robolectric.buildActivity(PPtakeMainActivity.class).setup().get();
		click(main, R.id.button_activityBase_trolleyBtn);
		login(main, "zhangsan", "123456");
		assertEquals("u1001", Global.userInfo.optString("UserID"));
		// After signing in from the cart button, the main screen goes on to the cart.
		next(main, ShoppingCartActivity.class);

		// Clearing the global signs the user out, so the settings button asks for a login again.
		Global.userInfo = null;
		click(main, R.id.button_activityBase_settingBtn);
		login(main, "lisi", "abc123");
		PersonalCenterActivity personal = open(main, PersonalCenterActivity.class);
		// loaded waits for the personal centre's request before its user name is read.
		loaded();
		assertEquals("lisi", text(personal, R.id.textView_activityPersonalCenter_userinfo));
	}

	@Test
	public void changePassword() throws Exception {
		signIn("u1001", "zhangsan");
		ModifyPasswordActivity pwd = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		int old = R.id.edittext_activityModifyPWD_oldPWD, neu = R.id.edittext_activityModifyPWD_newPWD,
				again = R.id.edittext_activityModifyPWD_configPWD, ok = R.id.button_activityModifyPWD_modifyPWD;
		// The local checks run in order: old password, new password, then matching repeat. Each
		// shows its own prompt before anything is sent.
		click(pwd, ok);
		assertEquals("请输入原密码", dialogText());
		type(pwd, old, "123456");
		click(pwd, ok);
		assertEquals("请输入新密码", dialogText());
		type(pwd, neu, "654321");
		type(pwd, again, "654322");
		click(pwd, ok);
		assertEquals("两次输入的新密码不一致", dialogText());
		type(pwd, old, "111111");
		type(pwd, again, "654321");
		click(pwd, ok);
		// Only once the local checks pass does the request reach the server, which refuses the
		// wrong old password.
		waitFor(() -> dialogText().equals("原密码错误"));
		type(pwd, old, "123456");
		click(pwd, ok);
		waitFor(pwd::isFinishing);

		// the server now takes the new password only
		Global.userInfo = null;
		PPtakeMainActivity main = Robolectric.buildActivity(PPtakeMainActivity.class).setup().get();
		click(main, R.id.button_activityBase_trolleyBtn);
		login(main, "zhangsan", "654321");
		assertTrue(Global.userInfo != null);
	}
}
