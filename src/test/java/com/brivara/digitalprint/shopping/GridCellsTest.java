/*
 * Checks the four product grids of the start screen: the first test compares the texts, list-price
 * strikethrough and picture colour of each grid's first cell, and the second shows that a cell
 * reused for another item ends with that item's picture, not one whose load finishes later.
 */
package com.brivara.digitalprint.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.PPtakeMainActivity;
import com.brivara.digitalprint.adapter.*;
import com.brivara.digitalprint.bean.*;
import com.brivara.digitalprint.model.NativeImageLoader;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 23: the wood, lomo, gifts and calendar product grid cells of the start screen. */
public class GridCellsTest extends CartBase {

	@Test
	public void cellsShowNameCouponPriceStruckListPriceAndPicture() throws Exception {
		PPtakeMainActivity main = Robolectric.buildActivity(PPtakeMainActivity.class).setup().get();
		settle();
		// grids, texts and colours are indexed together, so row i of each describes the same grid.
		int[] grids = { R.id.gridView_activityPPtakeMain_WoodCut, R.id.gridView_activityPPtakeMain_Lomo,
				R.id.gridView_activityPPtakeMain_Gifts, R.id.gridView_activityPPtakeMain_Calendar };
		String[][] texts = { { "实木相框", "¥39.00", "¥59.00" }, { "LOMO卡", "¥19.90", "¥29.90" },
				{ "定制马克杯", "¥45.00", "¥60.00" }, { "台历", "¥68.00", "¥98.00" } };
		int[] colours = { 0xFFA0703C, 0xFF909090, 0xFFF0F0F0, 0xFFD05050 };
		for (int i = 0; i < 4; i++) {
			GridView grid = main.findViewById(grids[i]);
			// A null convertView makes the adapter inflate and bind a fresh cell for position 0.
			View cell = grid.getAdapter().getView(0, null, grid);
			assertEquals(texts[i][0], text(cell, R.id.textView_adapter_wood_viewpager_grid_name));
			assertEquals(texts[i][1], text(cell, R.id.textView_adapter_wood_viewpager_grid_saleprice));
			TextView price = cell.findViewById(R.id.textView_adapter_wood_viewpager_grid_price);
			assertEquals(texts[i][2], price.getText().toString());
			assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
			// The picture arrives asynchronously, so its colour is waited for rather than asserted
			// at once.
			waitShown(cell, colours[i]);
		}
	}

	/** A cell rebound from an item whose picture is still loading shows only its new item's picture. */
	@Test
	public void aRecycledCellShowsOnlyItsNewPicture() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		NativeImageLoader loader = NativeImageLoader.getInstance();
		// Emptying the cache first leaves the calendar image, loaded next, as the only cached
		// picture.
		loader.clearMemoryCache();
		String img = server.getBaseUrl() + "/print/image/prod_";
		int[] done = {0};
		loader.loadNetworkImage(img + "calendar", (b, p) -> done[0]++);
		waitFor(() -> done[0] == 1); // the new item's picture is cached, the old ones are not
		String[] old = { "wood", "lomo", "mug", "print" };
		JSONObject[] o = new JSONObject[4];
		for (int i = 0; i < 4; i++) o[i] = new JSONObject().put("Pictureurl", img + old[i]);
		JSONObject n = new JSONObject().put("Pictureurl", img + "calendar");
		BaseAdapter[] grids = { new WoodViewPagerGridAdapter(c, List.of(new WoodProductBean(o[0]), new WoodProductBean(n))),
				new LomoViewPagerGridAdapter(c, List.of(new LomoProductBean(o[1]), new LomoProductBean(n))),
				new GiftsViewPagerGridAdapter(c, List.of(new GiftsProductBean(o[2]), new GiftsProductBean(n))),
				new CalendarViewPagerGridAdapter(c, List.of(new CalendarProductBean(o[3]), new CalendarProductBean(n))) };
		View[] cells = new View[4];
		for (int i = 0; i < 4; i++) {
			// The inner call builds a cell for item 1, then that cell is rebound to item 0, whose
			// uncached picture starts loading.
			cells[i] = grids[i].getView(0, grids[i].getView(1, null, null), null);
			assertFalse(shown(cells[i]).contains(0xFFD05050)); // not the picture it showed before
			// Rebinding to item 1 while item 0's load is still pending is the reuse under test.
			grids[i].getView(1, cells[i], null);
			loader.loadNetworkImage(img + old[i], (b, p) -> done[0]++);
		}
		waitFor(() -> done[0] == 5);
		// 0xFFD05050 is the calendar colour from the first test, so each image view must show the
		// calendar picture alone.
		for (View cell : cells) assertEquals(Set.of(0xFFD05050), shown(cell.findViewById(R.id.imageView_adapter_wood_viewpager_grid_image)));
	}
}
