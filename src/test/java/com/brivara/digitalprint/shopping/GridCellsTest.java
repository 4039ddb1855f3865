package com.brivara.digitalprint.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.adapter.CalendarViewPagerGridAdapter;
import com.brivara.digitalprint.adapter.GiftsViewPagerGridAdapter;
import com.brivara.digitalprint.adapter.LomoViewPagerGridAdapter;
import com.brivara.digitalprint.adapter.WoodViewPagerGridAdapter;
import com.brivara.digitalprint.bean.CalendarProductBean;
import com.brivara.digitalprint.bean.GiftsProductBean;
import com.brivara.digitalprint.bean.LomoProductBean;
import com.brivara.digitalprint.bean.WoodProductBean;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 23: the wood, lomo, gifts and calendar product grid cells. */
public class GridCellsTest extends CartBase {
	JSONObject bean(String name, String image) throws Exception {
		return new JSONObject().put("Productname", name).put("Price", "59").put("Couponprice", "39.5")
				.put("Pictureurl", server.getBaseUrl() + "/print/image/" + image);
	}

	@Test
	public void cellsShowNameCouponPriceStruckListPriceAndPicture() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		BaseAdapter[] adapters = { new WoodViewPagerGridAdapter(c, Arrays.asList(new WoodProductBean(bean("实木相框", "prod_wood")))),
				new LomoViewPagerGridAdapter(c, Arrays.asList(new LomoProductBean(bean("LOMO卡", "prod_lomo")))),
				new GiftsViewPagerGridAdapter(c, Arrays.asList(new GiftsProductBean(bean("定制马克杯", "prod_mug")))),
				new CalendarViewPagerGridAdapter(c, Arrays.asList(new CalendarProductBean(bean("台历", "prod_calendar")))) };
		String[] names = { "实木相框", "LOMO卡", "定制马克杯", "台历" };
		int[] colours = { 0xFFA0703C, 0xFF909090, 0xFFF0F0F0, 0xFFD05050 };
		for (int i = 0; i < 4; i++) {
			View cell = adapters[i].getView(0, null, null);
			assertEquals(names[i], text(cell, R.id.textView_adapter_wood_viewpager_grid_name));
			assertEquals("¥39.50", text(cell, R.id.textView_adapter_wood_viewpager_grid_saleprice));
			TextView price = cell.findViewById(R.id.textView_adapter_wood_viewpager_grid_price);
			assertEquals("¥59.00", price.getText().toString());
			assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
			waitShown(cell, colours[i]);
		}
	}
}
