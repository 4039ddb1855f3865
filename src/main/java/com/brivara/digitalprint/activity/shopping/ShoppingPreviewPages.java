/*
 * Helpers shared by the calendar and LOMO previews for building one page as a RelativeLayout of
 * absolutely placed children. rect scales a template area, and place adds a child at that
 * rectangle plus an offset. addTemplateImage, addUserPhoto and addText add their views immediately
 * and fill images in later from NativeImageLoader callbacks. Because views are added in call
 * order, the order of calls decides which view draws on top. pickPhoto chooses the photo for each
 * slot, and the parse, width and caption helpers support the activities' onCreate and getView.
 */
package com.brivara.digitalprint.activity.shopping;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivara.digitalprint.bean.ShoppingPhotoBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.model.NativeImageLoader;
import com.brivara.digitalprint.model.NativeImageLoader.NativeImageCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日历、LOMO 预览共用：按模板区域 {x, y, w, h}（缩放后）摆放底图、用户照片和文字。
 * 列表各页每次 getView 都重新生成（页数少），图片来自 NativeImageLoader 的缓存。
 */
final class ShoppingPreviewPages {

	private ShoppingPreviewPages() {
	}

	/** 模板区域 {x, y, w, h} 乘以缩放比例 */
	static Rect rect(JSONObject area, float scale) {
		Rect rect = new Rect();
		if (area == null) {
			return rect;
		}
		rect.left = (int) (area.optDouble("x", 0) * scale);
		rect.top = (int) (area.optDouble("y", 0) * scale);
		rect.right = rect.left + (int) (area.optDouble("w", 0) * scale);
		rect.bottom = rect.top + (int) (area.optDouble("h", 0) * scale);
		return rect;
	}

	/** 把 child 放到 parent 中 rect 偏移 (dx, dy) 的位置 */
	static void place(RelativeLayout parent, View child, Rect rect, int dx, int dy) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width(), rect.height());
		// Rectangle coordinates are relative to the area origin. dx and dy shift them into the
		// parent, for example by the G area's corner or the card border.
		params.leftMargin = rect.left + dx;
		params.topMargin = rect.top + dy;
		parent.addView(child, params);
	}

	/**
	 * 模板图片（底图、挂环、色条），拉满所给区域。用 NativeImageLoader（有内存缓存），
	 * 列表重建各页时图片立即显示。
	 */
	static void addTemplateImage(RelativeLayout parent, Rect rect, int dx, int dy, String url) {
		final ImageView imageView = new ImageView(parent.getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The view is placed before loading starts, so its stacking position does not depend on
		// when the image arrives.
		place(parent, imageView, rect, dx, dy);
		if (url != null && url.length() > 0) {
			NativeImageLoader.getInstance().loadNetworkImage(url, new NativeImageCallBack() {
				@Override
				public void onImageLoader(Bitmap bitmap, String path) {
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	/** 模板文字区 {x, y, w, h, textvalue} */
	static void addText(RelativeLayout parent, JSONObject text, float scale, int dx, int dy) {
		// A text view is added only when the textvalue key exists. An empty textvalue still adds
		// an empty view.
		if (text == null || !text.has("textvalue")) {
			return;
		}
		Rect rect = rect(text, scale);
		TextView textView = new TextView(parent.getContext());
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(0xFF333333);
		// The font size is 60% of the area height in pixels, with a floor of 10 px. For example, a
		// 50 px high area gives 30 px text.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(10, rect.height() * 0.6f));
		textView.setText(text.optString("textvalue", ""));
		place(parent, textView, rect, dx, dy);
	}

	/**
	 * 照片区 slot 放哪张照片：useId 时按 photoid 找 PhotoID 相同的照片，找不到（或不用 id）时
	 * 按顺序取第 seq 张（照片不够时循环）。
	 */
	static JSONObject pickPhoto(JSONArray photos, JSONObject slot, int seq, boolean useId) {
		// With no photos this returns null, and addUserPhoto leaves a grey placeholder.
		if (photos.length() == 0) {
			return null;
		}
		String photoId = slot.optString("photoid", "");
		// Without useId or a photoid, or when no photo matches, the sequence index is used and
		// wraps around. For example, seq 7 with 3 photos picks photo 1.
		if (useId && photoId.length() > 0) {
			for (int i = 0; i < photos.length(); i++) {
				JSONObject photo = photos.optJSONObject(i);
				if (photo != null && photoId.equals(photo.optString("PhotoID", ""))) {
					return photo;
				}
			}
		}
		return photos.optJSONObject(seq % photos.length());
	}

	/** 用户照片：按购物车中的旋转和裁切信息显示 */
	static void addUserPhoto(RelativeLayout parent, Rect rect, int dx, int dy, JSONObject photo) {
		final ImageView imageView = new ImageView(parent.getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The grey background shows while the image loads, and permanently when there is no photo.
		imageView.setBackgroundColor(0xFFE0E0E0);
		place(parent, imageView, rect, dx, dy);
		if (photo == null) {
			return;
		}
		final ShoppingPhotoBean photoBean = new ShoppingPhotoBean(photo);
		NativeImageLoader.getInstance().loadNetworkImage(photoBean.getPhotoUrl(), new NativeImageCallBack() {
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				if (bitmap != null) {
					// The crop runs only for photos marked as cut. Otherwise the full bitmap is
					// shown and CENTER_CROP fits it.
					imageView.setImageBitmap(photoBean.isCut() ? crop(bitmap, photoBean) : bitmap);
				}
			}
		});
	}

	/** 先绕中心旋转，再按比例裁切（超出部分收回到图内） */
	private static Bitmap crop(Bitmap bitmap, ShoppingPhotoBean photo) {
		// Rotation happens before cropping, so the crop fractions apply to the rotated bitmap's
		// size.
		if (photo.getRotate() % 360 != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(photo.getRotate(), bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The crop fractions are clamped so the rectangle is at least 1 px and stays inside the
		// bitmap. For example, width 1000, cX 0.2 and cW 0.9 give left 200 and a width clamped to
		// 800.
		int left = clamp((int) (width * photo.getcX()), 0, width - 1);
		int top = clamp((int) (height * photo.getcY()), 0, height - 1);
		int cutWidth = clamp((int) (width * photo.getcW()), 1, width - left);
		int cutHeight = clamp((int) (height * photo.getcH()), 1, height - top);
		return Bitmap.createBitmap(bitmap, left, top, cutWidth, cutHeight);
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	/** 模板里的相对路径（如 "image/cal1"）接在服务器目录后面；完整地址原样使用 */
	static String serverImageUrl(String path) {
		// Null or empty paths come back unchanged, and addTemplateImage then skips loading.
		if (path == null || path.length() == 0 || path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		// The base is SERVER_URL up to and including its last slash. A leading slash on the path
		// is dropped so the two parts join with exactly one slash.
		String base = Global.SERVER_URL.substring(0, Global.SERVER_URL.lastIndexOf('/') + 1);
		return base + (path.startsWith("/") ? path.substring(1) : path);
	}

	/**
	 * Null or malformed text both produce an empty array, so callers never get null.
	 */
	static JSONArray parseArray(String text) {
		try {
			return new JSONArray(text);
		} catch (JSONException e) {
			return new JSONArray();
		} catch (NullPointerException e) {
			return new JSONArray();
		}
	}

	static JSONObject parseObject(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return new JSONObject();
		} catch (NullPointerException e) {
			return new JSONObject();
		}
	}

	/** 列表内容区宽度；还没量出时用 fallback */
	static int contentWidth(ViewGroup list, int fallback) {
		// The list reports a width of 0 before its first layout, so the fallback width is used on
		// that pass.
		int width = list.getWidth() - list.getPaddingLeft() - list.getPaddingRight();
		return width > 0 ? width : fallback;
	}

	/** 每页上方的说明文字 */
	static TextView caption(Context context, String text) {
		TextView textView = new TextView(context);
		textView.setTextColor(0xFF666666);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// The caption has a 6 dp gap below it, converted to pixels by screen density.
		textView.setPadding(0, 0, 0, (int) (6 * context.getResources().getDisplayMetrics().density));
		textView.setText(text);
		return textView;
	}
}
