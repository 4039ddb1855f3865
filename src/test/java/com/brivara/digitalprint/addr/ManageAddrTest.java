/*
 * Tests listing and deleting addresses on the manage screen of u1001, who starts with two
 * addresses. select taps each given row's select button in turn, so tapping a row twice unselects
 * it. confirm answers the delete dialog. Both settle, so the list has been reloaded before it is
 * read.
 */
package com.brivara.digitalprint.addr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.addr.ManageAddrActivity;
import com.brivara.digitalprint.model.Global;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: manage addresses (add and edit: EditAddrTest goes through this screen). */
public class ManageAddrTest extends AddrBase {
	static final int MOBILE = R.id.textView_adapterManageAddr_acceptMobile;

	static void confirm(boolean yes) {
		ShadowDialog.getLatestDialog().findViewById(yes ? R.id.button_CustomDialog_positive : R.id.button_CustomDialog_negative).performClick();
		settle();
	}

	static void select(ListView lv, int... rows) {
		for (int i : rows) {
			row(lv, i).findViewById(R.id.button_adapterManageAddr_select).performClick();
			settle();
		}
	}

	@Test
	public void listsAndDeletesSelectedOneByOne() throws Exception {
		ManageAddrActivity a = open(ManageAddrActivity.class, "u1001");
		ListView lv = a.findViewById(R.id.listView_activityManageAddr);
		assertEquals(Arrays.asList("13800138000", "13912345678"), rows(lv, MOBILE));
		assertEquals("上海市上海市浦东新区世纪大道100号环球金融中心45楼", rows(lv, R.id.textView_adapterManageAddr_acceptAddress).get(1));
		// With both rows selected, deleting and confirming empties the list and shows the empty
		// view.
		select(lv, 0, 1);
		click(a, R.id.button_activityManageAddr_del);
		assertEquals("确定要删除选中的地址么？", alert());
		confirm(true);
		assertEquals(Collections.emptyList(), rows(lv, MOBILE));
		assertEquals(View.VISIBLE, a.findViewById(R.id.relativeLayout_activityManageAddr_empty).getVisibility());
	}

	@Test
	public void deletesOnlyWhatStaysSelectedAfterConfirming() throws Exception {
		Global.SDK_FOR = Global.WO_YUN;
		ManageAddrActivity a = open(ManageAddrActivity.class, "u1001");
		ListView lv = a.findViewById(R.id.listView_activityManageAddr);
		// Deleting with nothing selected shows no new dialog, so the latest dialog stays the same
		// one.
		Dialog before = ShadowDialog.getLatestDialog();
		click(a, R.id.button_activityManageAddr_del);
		assertSame(before, ShadowDialog.getLatestDialog());
		// Row 1 tapped twice ends unselected, leaving only row 0 selected.
		select(lv, 0, 1, 1);
		click(a, R.id.button_activityManageAddr_del);
		// Cancelling keeps both rows, and the selection stays in place for the next delete.
		confirm(false);
		assertEquals(2, rows(lv, MOBILE).size());
		click(a, R.id.button_activityManageAddr_del);
		confirm(true);
		assertEquals(Arrays.asList("13912345678"), rows(lv, MOBILE));
	}
}
