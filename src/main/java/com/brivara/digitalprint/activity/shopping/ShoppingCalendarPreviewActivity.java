/*
 * Previews a calendar cart item as a scrolling list of template pages. onCreate parses the
 * template and photo array from intent extras. The adapter then builds every row from scratch in
 * createPageView, which scales template areas to the list width. Each page is stacked through
 * ShoppingPreviewPages: page background, user photos, text, colour strip and ring, in that order.
 * Photos without a photoid are handed out in sequence across pages, and slotsBefore tells each
 * page where its share of that sequence begins. The start month appears as a non-selectable list
 * header.
 */
package com.brivara.digitalprint.activity.shopping;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.bean.CalendarTemplateInfoDetailBean;
import com.brivara.digitalprint.bean.CalendarTemplatePageBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车中日历（类型4）的预览：模板各页，页上放用户照片、文字、色条和挂环。
 * 读 extra "startDate"（起始月份）、"templateInfo"（模板 JSON 文本）、"templateRing"、
 * "templateColor"（挂环、色条图片地址）、"imageArray"（照片数组的 JSON 文本）。
 */
public class ShoppingCalendarPreviewActivity extends BaseActivity {

	public static final String TAG = ShoppingCalendarPreviewActivity.class.getSimpleName();

	private CalendarTemplateInfoDetailBean templateBean;
	private JSONArray pages;
	private JSONArray photos;
	private String ringUrl;
	private String colorUrl;
	/** 列表还没量出宽度时用的页宽（屏宽减去列表左右各 12dp 内边距） */
	private int defaultWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_shoppingcalendarpreview);
		setTitle("日历预览");
		setBackRelativeLayoutVisibility(true);

		// parseObject turns missing or malformed templateInfo text into an empty JSONObject, so
		// the bean is never built from null.
		templateBean = new CalendarTemplateInfoDetailBean(
				ShoppingPreviewPages.parseObject(getIntent().getStringExtra("templateInfo")));
		pages = templateBean.getPages();
		photos = ShoppingPreviewPages.parseArray(getIntent().getStringExtra("imageArray"));
		ringUrl = getIntent().getStringExtra("templateRing");
		colorUrl = getIntent().getStringExtra("templateColor");
		// The extra is read as a plain Object and shown through toString, so it displays whatever
		// extra type it was stored as. When it is absent, the header shows only the label.
		Object startDate = getIntent().getExtras() == null ? null : getIntent().getExtras().get("startDate");

		// For example, a 1080 px screen at density 3 gives 1080 − 72 = 1008 px.
		defaultWidth = getWidth() - (int) (24 * getResources().getDisplayMetrics().density);

		ListView listView = (ListView) findViewById(R.id.listView_activityShoppingCalendarPreview);
		// The header is not selectable. getView positions are still adapter positions, so position
		// 0 is the first template page.
		listView.addHeaderView(ShoppingPreviewPages.caption(this, "起始月份："
				+ (startDate == null ? "" : startDate.toString())), null, false);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return pages.length();
			}

			@Override
			public Object getItem(int position) {
				return pages.optJSONObject(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is ignored, so every page is rebuilt on each call at the list's
				// current width.
				return createPageView(position, ShoppingPreviewPages.contentWidth(parent, defaultWidth));
			}
		});
	}

	/** 一页：A 区为整页，R 挂环、B 色条、G 页面底图（照片区相对 G 区） */
	private View createPageView(int position, int pageWidth) {
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.VERTICAL);
		row.addView(ShoppingPreviewPages.caption(this, "第" + (position + 1) + "页"));

		float aWidth = templateBean.getALocalWidth();
		// scale converts template units to pixels. For example, an A width of 600 on a 1008 px
		// page gives 1.68. With no A width the scale stays 1.
		float scale = aWidth > 0 ? pageWidth / aWidth : 1;
		RelativeLayout page = new RelativeLayout(this);
		page.setBackgroundColor(0xFFFFFFFF);
		// The page height uses the same scale, which keeps the template's aspect ratio.
		row.addView(page, new LinearLayout.LayoutParams(pageWidth,
				(int) (templateBean.getALocalHeight() * scale)));

		CalendarTemplatePageBean pageBean = new CalendarTemplatePageBean(
				pages.optJSONObject(position) == null ? new JSONObject() : pages.optJSONObject(position));
		Rect gRect = ShoppingPreviewPages.rect(templateBean.getGLocal(), scale);
		// The page background is added first so it is drawn under everything added later. Its
		// relative template path is resolved through serverImageUrl.
		ShoppingPreviewPages.addTemplateImage(page, gRect, 0, 0,
				ShoppingPreviewPages.serverImageUrl(pageBean.getBackgroundImgUrl()));

		// 照片按 photoid 对应，没有 photoid 时按页、区依次取
		int seq = slotsBefore(position);
		JSONArray slots = pageBean.getUserImgs();
		for (int i = 0; i < slots.length(); i++) {
			JSONObject slot = slots.optJSONObject(i);
			if (slot == null) {
				continue;
			}
			ShoppingPreviewPages.addUserPhoto(page, ShoppingPreviewPages.rect(slot, scale),
					gRect.left, gRect.top, ShoppingPreviewPages.pickPhoto(photos, slot, seq + i, true));
		}
		// Text, colour strip and ring are added after the photos so they are drawn above them.
		// Their areas are positioned within the whole page, with no offset.
		ShoppingPreviewPages.addText(page, pageBean.getPText(), scale, 0, 0);
		ShoppingPreviewPages.addTemplateImage(page,
				ShoppingPreviewPages.rect(templateBean.getBLocal(), scale), 0, 0, colorUrl);
		ShoppingPreviewPages.addTemplateImage(page,
				ShoppingPreviewPages.rect(templateBean.getRLocal(), scale), 0, 0, ringUrl);
		return row;
	}

	/** 前面各页照片区的个数 */
	private int slotsBefore(int position) {
		// This is recomputed for every page build by re-parsing all earlier pages. Null page
		// entries count as zero slots.
		int count = 0;
		for (int i = 0; i < position; i++) {
			JSONObject page = pages.optJSONObject(i);
			if (page != null) {
				count += new CalendarTemplatePageBean(page).getUserImgs().length();
			}
		}
		return count;
	}

	@Override
	public void backToParent(View view) {
		finish();
	}
}
