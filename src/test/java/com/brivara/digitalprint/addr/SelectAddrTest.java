/*
 * Tests the screen that picks an order's address. The tick marks the address passed in
 * selectedAddrID, a tapped row is returned as the result, and the title button opens the manage
 * screen. returned checks that the screen finished with RESULT_OK, then reads AddrID from the
 * UserAddr JSON in the result intent.
 */
package com.brivara.digitalprint.addr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.addr.ManageAddrActivity;
import com.brivara.digitalprint.activity.addr.SelectAddrActivity;
import com.brivara.digitalprint.model.Global;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Job 10: select the address of an order. */
public class SelectAddrTest extends AddrBase {
	/**
	 * Returns the tick's visibility in rows 0 and 1, the two addresses of u1001.
	 */
	static List<Integer> ticks(ListView lv) {
		return Arrays.asList(row(lv, 0).findViewById(R.id.imageView_adapterSelectAddr_select).getVisibility(),
				row(lv, 1).findViewById(R.id.imageView_adapterSelectAddr_select).getVisibility());
	}

	static String returned(Activity a) throws Exception {
		ShadowActivity s = shadowOf(a);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		return new JSONObject(s.getResultIntent().getStringExtra("UserAddr")).getString("AddrID");
	}

	@Test
	public void ticksCurrentReturnsTappedAndOpensManage() throws Exception {
		// A fresh screen is opened on each pass so each row is tapped once: i 0 returns a1001 and
		// i 1 returns a1002.
		for (int i = 0; i < 2; i++) {
			SelectAddrActivity a = open(SelectAddrActivity.class, "u1001", "selectedAddrID", "a1002");
			ListView lv = a.findViewById(R.id.listView_activitySelectAddr);
			assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE), ticks(lv));
			click(a, R.id.textView_activityBase_rightText);
			// The title button only queues the manage screen; the select screen stays open and can
			// still return a row.
			assertEquals(ManageAddrActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			lv.performItemClick(row(lv, i), i, i);
			assertEquals("a100" + (i + 1), returned(a));
		}
	}

	@Test
	public void withoutCurrentOpensManageTicksFirstAndBackReturnsFirst() throws Exception {
		Global.SDK_FOR = Global.WO_YUN;
		// With selectedAddrID set to the text null, the screen starts the manage screen as it
		// opens and ticks row 0.
		SelectAddrActivity a = open(SelectAddrActivity.class, "u1001", "selectedAddrID", "null");
		assertEquals(ManageAddrActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE), ticks(a.findViewById(R.id.listView_activitySelectAddr)));
		// Going back without tapping a row returns the ticked first address.
		click(a, R.id.button_activityBase_backBtn);
		assertEquals("a1001", returned(a));
	}
}
