/*
 * Tests the coupon screen of u1001: each tab's list, binding a new code, and the toasts for empty,
 * unknown and used codes. Each click settles on the base class's progress-dialog check, so list
 * rows and toasts are read after the reply has been handled.
 */
package com.brivara.digitalprint.addr;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.personal.MyCouponAcitiviy;
import com.brivara.digitalprint.model.Global;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 7: my coupons. */
public class MyCouponTest extends AddrBase {
	/**
	 * NO is the view in which each row shows its card number; USE binds the code typed in the
	 * field.
	 */
	static final int NO = R.id.tv_adapter_couponcodelist_time, USE = R.id.button_activityMyCoupon_use;

	@Test
	public void listsEachTabAndBindingRefreshesIt() throws Exception {
		MyCouponAcitiviy a = open(MyCouponAcitiviy.class, "u1001");
		ListView lv = a.findViewById(R.id.listView_activityMyCoupon);
		assertEquals(Arrays.asList("卡号：YHK20250001", "卡号：YHK20250002"), rows(lv, NO));
		// The second tab lists different cards, and binding adds to the tab being shown.
		click(a, R.id.radioButton_activityMyCoupon_tab_hb);
		assertEquals(Arrays.asList("卡号：HB20250001", "卡号：HB20250002"), rows(lv, NO));
		EditText code = a.findViewById(R.id.editText_activityMyCoupon_content);
		code.setText("HB20250003");
		click(a, USE);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// A successful bind clears the field and fetches the list again, with the new card last.
		assertEquals("", code.getText().toString());
		assertEquals(Arrays.asList("卡号：HB20250001", "卡号：HB20250002", "卡号：HB20250003"), rows(lv, NO));
		assertEquals(View.GONE, a.findViewById(R.id.textView_activityMyCoupon_bottom_sign).getVisibility());
	}

	@Test
	public void refusesEmptyUnknownAndUsedCodesAndClears() throws Exception {
		Global.SDK_FOR = Global.WO_YUN;
		MyCouponAcitiviy a = open(MyCouponAcitiviy.class, "u1001");
		EditText code = a.findViewById(R.id.editText_activityMyCoupon_content);
		click(a, USE);
		assertEquals("请填写优惠卡号码", ShadowToast.getTextOfLatestToast());
		String[][] bad = { { "YHK2099", "优惠码不存在" }, { "HB20240009", "该优惠码已被使用" } };
		for (String[] c : bad) {
			code.setText(c[0]);
			click(a, USE);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			// A refused code stays in the field.
			assertEquals(c[0], code.getText().toString());
		}
		// The delete button clears the field and leaves the list unchanged.
		click(a, R.id.btn_couponcodelist_del);
		assertEquals("", code.getText().toString());
		assertEquals(2, rows(a.findViewById(R.id.listView_activityMyCoupon), NO).size());
	}
}
