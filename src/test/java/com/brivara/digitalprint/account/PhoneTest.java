/*
 * Tests the phone-number screens reached from the personal centre. The first test takes an account
 * with a bound phone through the masked display, the change route and the unbind confirmation,
 * then reloads the centre to see the same button lead to binding. The second binds a number to an
 * account without one. It checks the length and empty-code errors, requests a code, reads the code
 * the stub server recorded, and enters first a wrong code and then the right one.
 */
package com.brivara.digitalprint.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.personal.BindPhoneActivity;
import com.brivara.digitalprint.activity.personal.PersonalCenterActivity;
import com.brivara.digitalprint.activity.personal.PhoneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 5 (phone screen: masked number, change, unbind) and 6 (bind a phone with an SMS code). */
public class PhoneTest extends AccountTestBase {
	static final int PHONE = R.id.button_activityPersonalCenter_phone;

	/**
	 * Keeps the controller so tests can pause and resume the centre to reload its summary after a
	 * change.
	 */
	ActivityController<PersonalCenterActivity> personal() {
		ActivityController<PersonalCenterActivity> pc = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
		loaded();
		return pc;
	}

	@Test
	public void phoneScreenMasksChangesAndUnbinds() throws Exception {
		signIn("u1001", "zhangsan");
		ActivityController<PersonalCenterActivity> pc = personal();
		click(pc.get(), PHONE);
		PhoneActivity phone = open(pc.get(), PhoneActivity.class);
		// The display keeps the first three and last four digits and replaces the middle four with
		// asterisks.
		assertEquals("您的手机号码：138****8000", text(phone, R.id.textView_activityPhone));
		click(phone, R.id.button_activityPhone_change);
		assertEquals("change", next(phone, BindPhoneActivity.class).getStringExtra("BindType"));

		click(phone, R.id.button_activityPhone_unbind);
		assertEquals("您确定要解除绑定吗？", dialogText());
		// The negative button only closes the prompt; the second unbind click goes on to confirm.
		clickDialog(R.id.button_CustomDialog_negative);
		click(phone, R.id.button_activityPhone_unbind);
		clickDialog(R.id.button_CustomDialog_positive);
		// The success dialog must be acknowledged before PhoneActivity finishes.
		waitFor(() -> dialogText().equals("解绑成功"));
		clickDialog(R.id.button_CustomDialog_positive);
		waitFor(phone::isFinishing);

		// Resuming reloads the summary. With the phone now unbound, the same button starts
		// BindPhoneActivity with BindType bind.
		pc.pause().resume();
		loaded();
		click(pc.get(), PHONE);
		assertEquals("bind", next(pc.get(), BindPhoneActivity.class).getStringExtra("BindType"));
	}

	@Test
	public void bindPhoneWithCode() throws Exception {
		signIn("u1002", "lisi");
		ActivityController<PersonalCenterActivity> pc = personal();
		click(pc.get(), PHONE);
		BindPhoneActivity bind = open(pc.get(), BindPhoneActivity.class);
		int phone = R.id.editText_activityBindPhone_phone, code = R.id.editText_activityBindPhone_code,
				getCode = R.id.button_activityBindPhone_getCode, sure = R.id.button_activityBindPhone_sure;
		// A ten-digit number is rejected before any code is requested.
		type(bind, phone, "1390013900");
		click(bind, getCode);
		assertEquals("手机号码长度为11位", dialogText());
		type(bind, phone, "13900139000");
		click(bind, sure);
		assertEquals("请输入验证码", dialogText());
		click(bind, getCode);
		// The get-code button turns disabled once the request is handled, which marks that the
		// server has recorded a code for this number.
		waitFor(() -> !bind.findViewById(getCode).isEnabled());
		String sent = server.getLastPhoneCode("13900139000");
		// Picks a six-digit code that always differs from the one sent.
		type(bind, code, sent.equals("000000") ? "111111" : "000000");
		click(bind, sure);
		waitFor(() -> dialogText().equals("验证码错误"));
		assertFalse(bind.isFinishing());
		type(bind, code, sent);
		click(bind, sure);
		waitFor(bind::isFinishing);

		// After binding, the reloaded centre passes the new number to PhoneActivity.
		pc.pause().resume();
		loaded();
		click(pc.get(), PHONE);
		assertEquals("13900139000", next(pc.get(), PhoneActivity.class).getStringExtra("phoneNo"));
	}
}
