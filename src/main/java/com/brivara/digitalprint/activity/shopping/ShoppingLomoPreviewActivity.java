/*
 * Previews a LOMO card cart item as a list of cards built from the template's pages and the user's
 * photos. The adapter shows at least one card per photo and reuses template pages in a cycle.
 * createCardView scales each page's background to the card width inside a 1 px grey border, then
 * places photos and text relative to the background. Photos are matched by photoid only on a
 * page's first use. Repeated pages take later photos in order, with slotsBefore giving each card's
 * starting point in that sequence.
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
import com.brivara.digitalprint.bean.LomoTemplateInfoDetailBean;
import com.brivara.digitalprint.bean.LomoTemplatePageBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车中 LOMO 卡（类型5）的预览：每张卡为模板的一页，放上用户照片和文字。
 * 读 extra "templateInfo"（模板 JSON 文本）和 "imageArray"（照片数组的 JSON 文本）。
 * 照片比模板页多时，模板页依次重复使用，每张照片一张卡。
 */
public class ShoppingLomoPreviewActivity extends BaseActivity {

	public static final String TAG = ShoppingLomoPreviewActivity.class.getSimpleName();

	/** 卡片四周 1px 的边框 */
	private static final int GAP = 1;

	private JSONArray pages;
	private JSONArray photos;
	/** 列表还没量出宽度时用的卡宽（屏宽减去列表左右各 12dp 内边距） */
	private int defaultWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_shoppinglomopreview);
		setTitle("LOMO卡预览");
		setBackRelativeLayoutVisibility(true);

		pages = new LomoTemplateInfoDetailBean(
				ShoppingPreviewPages.parseObject(getIntent().getStringExtra("templateInfo"))).getPages();
		photos = ShoppingPreviewPages.parseArray(getIntent().getStringExtra("imageArray"));
		defaultWidth = getWidth() - (int) (24 * getResources().getDisplayMetrics().density);

		ListView listView = (ListView) findViewById(R.id.listView_activityShoppingLomoPreview);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// With no pages there are no rows. This also prevents the position %
				// pages.length() used elsewhere from dividing by zero.
				if (pages.length() == 0) {
					return 0;
				}
				// For example, 2 pages and 5 photos give 5 cards using pages 0, 1, 0, 1, 0.
				return Math.max(pages.length(), photos.length());
			}

			@Override
			public Object getItem(int position) {
				return pages.optJSONObject(position % pages.length());
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return createCardView(position, ShoppingPreviewPages.contentWidth(parent, defaultWidth));
			}
		});
	}

	private View createCardView(int position, int cardWidth) {
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.VERTICAL);
		row.addView(ShoppingPreviewPages.caption(this, "第" + (position + 1) + "张"));

		JSONObject pageObject = pages.optJSONObject(position % pages.length());
		LomoTemplatePageBean pageBean = new LomoTemplatePageBean(pageObject == null ? new JSONObject() : pageObject);
		float width = pageBean.getBackgroundWidth();
		// The background width is fitted to the card width minus both borders. For example, a 1008
		// px card and a 500-unit background give 1006 / 500 = 2.012.
		float scale = width > 0 ? (cardWidth - 2 * GAP) / width : 1;
		Rect backgroundRect = ShoppingPreviewPages.rect(pageBean.getBackgroundImg(), scale);

		RelativeLayout card = new RelativeLayout(this);
		card.setBackgroundColor(0xFFCCCCCC);
		row.addView(card, new LinearLayout.LayoutParams(backgroundRect.width() + 2 * GAP,
				backgroundRect.height() + 2 * GAP));
		// 底图左上角即卡片原点
		int dx = GAP - backgroundRect.left;
		int dy = GAP - backgroundRect.top;
		ShoppingPreviewPages.addTemplateImage(card, backgroundRect, dx, dy, pageBean.getBackgroundImgUrl());

		// 重复使用的模板页不再按 photoid 对应，而是接着取后面的照片
		boolean repeated = position >= pages.length();
		JSONArray slots = pageBean.getUserImgs();
		// For example, with 2 pages of one slot each, card 3 starts at seq 3 and takes the fourth
		// photo when slots have no usable photoid.
		int seq = slotsBefore(position);
		for (int i = 0; i < slots.length(); i++) {
			JSONObject slot = slots.optJSONObject(i);
			if (slot == null) {
				continue;
			}
			ShoppingPreviewPages.addUserPhoto(card, ShoppingPreviewPages.rect(slot, scale), dx, dy,
					ShoppingPreviewPages.pickPhoto(photos, slot, seq + i, !repeated));
		}
		ShoppingPreviewPages.addText(card, pageBean.getPText(), scale, dx, dy);
		return row;
	}

	/** 前面各张卡的照片区个数 */
	private int slotsBefore(int position) {
		int count = 0;
		for (int i = 0; i < position; i++) {
			// This uses the same modulo as createCardView, so reused pages are counted with their
			// own slot numbers.
			JSONObject page = pages.optJSONObject(i % pages.length());
			if (page != null) {
				count += new LomoTemplatePageBean(page).getUserImgs().length();
			}
		}
		return count;
	}

	@Override
	public void backToParent(View view) {
		finish();
	}
}
