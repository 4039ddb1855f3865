/*
 * Draws a framed photo preview. The user photo is center-cropped into the view, and the frame
 * bitmap is stretched over the whole view, either above the photo or below it.
 * setTopAndSourceImage decides that order once, by sampling the frame's center pixel, and then
 * requests a redraw; onDraw layers the bitmaps in that order. The bitmaps are held by reference,
 * and a recycled one is skipped when drawing.
 */
package com.brivara.digitalprint.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 木质相框预览：用户照片（居中裁切）放在相框图下面。
 * 相框图中间透明（窗口）时盖在照片上；中间不透明的相框图则作为底板，照片缩进一圈画在其上。
 */
public class WoodProductView extends View {
	/** 照片相对控件四边的缩进比例（相框边宽） */
	private static final float FRAME_BORDER = 0.08f;

	private Bitmap topBitmap = null;
	private Bitmap sourceBitmap = null;
	private String direction = null;
	/** 相框图中心透明：相框盖在照片上 */
	private boolean frameOnTop = false;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public WoodProductView(Context context) {
		super(context);
	}

	public WoodProductView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WoodProductView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 设置控件大小（像素） */
	public void setWoodProductViewLayout(int width, int height) {
		// Works before or after the view is attached: when there are no params yet, new ones are
		// created with the given size.
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, height);
		} else {
			params.width = width;
			params.height = height;
		}
		setLayoutParams(params);
	}

	/** 相框方向（横/竖，购物车数据原样保存） */
	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getDirection() {
		return direction;
	}

	/**
	 * @param top 相框图
	 * @param source 用户照片
	 */
	public void setTopAndSourceImage(Bitmap top, Bitmap source) {
		this.topBitmap = top;
		this.sourceBitmap = source;
		frameOnTop = top != null && !top.isRecycled()
				&& (top.getPixel(top.getWidth() / 2, top.getHeight() / 2) >>> 24) < 128;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		Rect full = new Rect(0, 0, width, height);
		boolean hasFrame = topBitmap != null && !topBitmap.isRecycled();
		if (hasFrame && !frameOnTop) {
			// A null source rectangle means the whole bitmap, stretched to the full view without
			// keeping its aspect ratio.
			canvas.drawBitmap(topBitmap, null, full, paint);
		}
		if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
			// Example: a 500×400 view with an opaque frame gives inset = (int)(400 × 0.08) = 32,
			// so the photo fills 32..468 by 32..368. With the frame on top, the photo fills the
			// whole view and shows through the frame's window.
			int inset = hasFrame && !frameOnTop ? (int) (Math.min(width, height) * FRAME_BORDER) : 0;
			RectF dst = new RectF(inset, inset, width - inset, height - inset);
			canvas.drawBitmap(sourceBitmap, centerCrop(sourceBitmap, dst), dst, paint);
		}
		if (hasFrame && frameOnTop) {
			canvas.drawBitmap(topBitmap, null, full, paint);
		}
	}

	/** 照片中与目标区域同比例的居中部分 */
	private static Rect centerCrop(Bitmap bitmap, RectF dst) {
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		if (dst.width() <= 0 || dst.height() <= 0) {
			return new Rect(0, 0, bw, bh);
		}
		float dstRatio = dst.width() / dst.height();
		// Example: a 4000×3000 photo into a 436×336 area, where dstRatio ≈ 1.2976. The photo is
		// wider, so w = round(3000 × 1.2976) = 3893 and left = (4000 − 3893) / 2 = 53.
		if ((float) bw / bh > dstRatio) {
			int w = Math.round(bh * dstRatio);
			int left = (bw - w) / 2;
			return new Rect(left, 0, left + w, bh);
		} else {
			int h = Math.round(bw / dstRatio);
			int top = (bh - h) / 2;
			return new Rect(0, top, bw, top + h);
		}
	}
}
