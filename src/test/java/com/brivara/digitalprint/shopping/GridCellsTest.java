package com.brivara.digitalprint.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.PPtakeMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 23: the wood, lomo, gifts and calendar product grid cells of the start screen. */
public class GridCellsTest extends CartBase {

	@Test
	public void cellsShowNameCouponPriceStruckListPriceAndPicture() throws Exception {
		PPtakeMainActivity main = Robolectric.buildActivity(PPtakeMainActivity.class).setup().get();
		settle();
		int[] grids = { R.id.gridView_activityPPtakeMain_WoodCut, R.id.gridView_activityPPtakeMain_Lomo,
				R.id.gridView_activityPPtakeMain_Gifts, R.id.gridView_activityPPtakeMain_Calendar };
		String[][] texts = { { "实木相框", "¥39.00", "¥59.00" }, { "LOMO卡", "¥19.90", "¥29.90" },
				{ "定制马克杯", "¥45.00", "¥60.00" }, { "台历", "¥68.00", "¥98.00" } };
		int[] colours = { 0xFFA0703C, 0xFF909090, 0xFFF0F0F0, 0xFFD05050 };
		for (int i = 0; i < 4; i++) {
			GridView grid = main.findViewById(grids[i]);
			View cell = grid.getAdapter().getView(0, null, grid);
			assertEquals(texts[i][0], text(cell, R.id.textView_adapter_wood_viewpager_grid_name));
			assertEquals(texts[i][1], text(cell, R.id.textView_adapter_wood_viewpager_grid_saleprice));
			TextView price = cell.findViewById(R.id.textView_adapter_wood_viewpager_grid_price);
			assertEquals(texts[i][2], price.getText().toString());
			assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
			waitShown(cell, colours[i]);
		}
	}
}
