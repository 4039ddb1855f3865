/*
 * All crop state is kept as fractions of the rotated picture. resetCropSize derives cropWidth and
 * cropHeight from rotateAngle and aspectRatio, and clampCenter keeps centerX and centerY inside
 * it. Pixel placement is separate: once processView has a size, layoutFrame sizes the frame and
 * the four masks, then calls updateImageMatrix to map the bitmap so that the cropped part fills
 * the frame. Rotation, drags and layout changes all end in updateImageMatrix, which reads the
 * frame fields that layoutFrame sets, so nothing shows until the first layout.
 */
package com.brivara.digitalprint.activity.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.bean.ImageBean;
import com.brivara.digitalprint.bean.ImageCropInfoBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.model.ImageSelectionOperation;
import com.brivara.digitalprint.utils.ImageUtils;
import com.brivara.digitalprint.utils.PPtakeLog;

/**
 * 照片裁切
 * Shows picture "imagePathIndex" of ImageSelectionOperation under a frame of width/height
 * "aspectRatio". The frame cuts the largest piece of that ratio out of the (rotated) picture;
 * dragging moves the picture under the frame, the buttons turn it by 90 degrees. "确定" returns
 * RESULT_OK with "cropInfo" = ImageCropInfoBean.toImageCropString(): fractions of the rotated
 * picture.
 */
public class ImageEditActivity extends BaseActivity {
	public static final String TAG = ImageEditActivity.class.getSimpleName();

	private RelativeLayout processView;
	private ImageView contentImageView;
	private View cropView, topView, bottomView, leftView, rightView;
	private Bitmap sourceBitmap = null;
	private float aspectRatio = 1f;
	// 旋转角度 0/90/180/270（顺时针）
	private int rotateAngle = 0;
	// 裁切框中心在旋转后图片中的位置（0..1）
	private float centerX = 0.5f, centerY = 0.5f;
	// 裁切框大小（旋转后图片的比例）
	private float cropWidth = 1f, cropHeight = 1f;
	// 裁切框在 processView 中的位置（像素）
	private float frameLeft, frameTop, frameWidth, frameHeight;
	private int layoutWidth = 0, layoutHeight = 0;
	private float lastX, lastY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_imageedit);
		setTitle("编辑照片");
		setBackRelativeLayoutVisibility(true);
		setRightTextRelativeLayoutVisibility(true);
		setRightTextContent("确定");

		processView = (RelativeLayout) findViewById(R.id.relativeLayout_activityImageEdit_processView);
		contentImageView = (ImageView) findViewById(R.id.imageView_activityImageEdit_content);
		contentImageView.setScaleType(ImageView.ScaleType.MATRIX);
		cropView = findViewById(R.id.view_activityImageEdit_centerCrop);
		topView = findViewById(R.id.view_activityImageEdit_top);
		bottomView = findViewById(R.id.view_activityImageEdit_bottom);
		leftView = findViewById(R.id.view_activityImageEdit_left);
		rightView = findViewById(R.id.view_activityImageEdit_right);
		Button turnLeftBtn = (Button) findViewById(R.id.button_activityImageEdit_left);
		Button turnRightBtn = (Button) findViewById(R.id.button_activityImageEdit_right);
		turnLeftBtn.setOnClickListener(clickListener);
		turnRightBtn.setOnClickListener(clickListener);

		aspectRatio = getIntent().getFloatExtra("aspectRatio", 1f);
		// Non-finite or non-positive ratios would break the divisions in resetCropSize and
		// layoutFrame, so they fall back to a square frame.
		if (Float.isNaN(aspectRatio) || Float.isInfinite(aspectRatio) || aspectRatio <= 0) {
			aspectRatio = 1f;
		}
		int index = getIntent().getIntExtra("imagePathIndex", 0);
		ImageBean bean = ImageSelectionOperation.getImageBean(index);
		sourceBitmap = loadBitmap(bean);
		if (sourceBitmap == null) {
			toast("图片加载失败");
		} else {
			contentImageView.setImageBitmap(sourceBitmap);
		}
		// 已经裁切过的照片从上次的位置开始
		if (bean.isEdit() && bean.getCropBean() != null) {
			ImageCropInfoBean crop = bean.getCropBean();
			// Normalises any stored angle into 0..359 and rounds it down to a multiple of 90; for
			// example -90 becomes 270, and 100 becomes 90.
			rotateAngle = ((crop.getRotateAngle() % 360) + 360) % 360 / 90 * 90;
			// The stored left and width are fractions of the rotated picture, so left plus half
			// the width gives the centre back; the size itself is recomputed by resetCropSize.
			centerX = crop.getLeft() + crop.getWidth() / 2;
			centerY = crop.getTop() + crop.getHeight() / 2;
		}
		// Runs whether or not a crop was stored, since cropWidth and cropHeight start at 1 and
		// must be derived from the bitmap and the ratio.
		resetCropSize();

		processView.setOnTouchListener(touchListener);
		processView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
					int oldTop, int oldRight, int oldBottom) {
				final int w = right - left;
				final int h = bottom - top;
				// Comparing with the last size means the layout pass caused by layoutFrame's own
				// setLayoutParams does not post yet another relayout.
				if (w > 0 && h > 0 && (w != layoutWidth || h != layoutHeight)) {
					layoutWidth = w;
					layoutHeight = h;
					// 布局过程中不改布局参数，放到下一轮
					processView.post(new Runnable() {
						@Override
						public void run() {
							layoutFrame();
						}
					});
				}
			}
		});
	}

	private Bitmap loadBitmap(ImageBean bean) {
		// PPTAKE images load through getWidth600ImageBitmap directly; other images try the local
		// copy from getImageLocalPath first and fall back to the same loader.
		String path = bean.getImageThumbnailPath();
		if (Global.PPTAKE.equals(bean.getImageType())) {
			return ImageUtils.getWidth600ImageBitmap(path);
		}
		Bitmap bitmap = ImageUtils.getNetworkImageBitmap(ImageUtils.getImageLocalPath(path));
		if (bitmap == null) {
			bitmap = ImageUtils.getWidth600ImageBitmap(path);
		}
		return bitmap;
	}

	private int getRotatedWidth() {
		if (sourceBitmap == null) {
			// Returning 1 when there is no bitmap keeps the ratio arithmetic free of division by
			// zero.
			return 1;
		}
		// At 90 or 270 degrees the bitmap's sides swap.
		return rotateAngle % 180 == 0 ? sourceBitmap.getWidth() : sourceBitmap.getHeight();
	}

	private int getRotatedHeight() {
		if (sourceBitmap == null) {
			return 1;
		}
		return rotateAngle % 180 == 0 ? sourceBitmap.getHeight() : sourceBitmap.getWidth();
	}

	/** 裁切框取旋转后图片中该比例最大的一块 */
	private void resetCropSize() {
		float rw = getRotatedWidth();
		float rh = getRotatedHeight();
		// Example: a 4000x3000 picture at ratio 1 gives 1.33 > 1, so cropHeight is 1 and cropWidth
		// is 3000/4000 = 0.75. At ratio 2 the else branch gives cropWidth 1 and cropHeight
		// 4000/2/3000 ≈ 0.667.
		if (rw / rh > aspectRatio) {
			cropHeight = 1f;
			cropWidth = rh * aspectRatio / rw;
		} else {
			cropWidth = 1f;
			cropHeight = rw / aspectRatio / rh;
		}
		// Re-clamps because a new size can leave the old centre too near an edge.
		clampCenter();
	}

	private void clampCenter() {
		// Keeps the frame inside the picture: with cropWidth 0.75 the centre stays within
		// 0.375..0.625, and a size of 1 pins the centre at 0.5.
		centerX = Math.max(cropWidth / 2, Math.min(1 - cropWidth / 2, centerX));
		centerY = Math.max(cropHeight / 2, Math.min(1 - cropHeight / 2, centerY));
	}

	/** 按界面大小放置裁切框和四周的遮罩 */
	private void layoutFrame() {
		if (layoutWidth <= 0 || layoutHeight <= 0) {
			return;
		}
		// The 16dp margin on each side is converted to pixels.
		float margin = 16 * getResources().getDisplayMetrics().density;
		// The floor of 1 keeps the available area positive on very small layouts.
		float maxW = Math.max(1, layoutWidth - 2 * margin);
		float maxH = Math.max(1, layoutHeight - 2 * margin);
		// Same fitting rule as resetCropSize, in screen pixels. At density 1 a 1000x1400 area
		// leaves 968x1368, and ratio 1 takes the else branch: a 968x968 frame at left 16, top 216.
		if (maxW / maxH > aspectRatio) {
			frameHeight = maxH;
			frameWidth = maxH * aspectRatio;
		} else {
			frameWidth = maxW;
			frameHeight = maxW / aspectRatio;
		}
		frameLeft = (layoutWidth - frameWidth) / 2;
		frameTop = (layoutHeight - frameHeight) / 2;
		// Every view uses the same rounded values, so the masks meet the frame edges; the float
		// values are kept for the matrix.
		int l = Math.round(frameLeft);
		int t = Math.round(frameTop);
		int w = Math.round(frameWidth);
		int h = Math.round(frameHeight);
		placeView(cropView, l, t, w, h);
		// Top and bottom masks span the full width, left and right only the frame's height; the
		// max with 0 stops rounding from producing negative sizes.
		placeView(topView, 0, 0, layoutWidth, t);
		placeView(bottomView, 0, t + h, layoutWidth, Math.max(0, layoutHeight - t - h));
		placeView(leftView, 0, t, l, h);
		placeView(rightView, l + w, t, Math.max(0, layoutWidth - l - w), h);
		updateImageMatrix();
	}

	private void placeView(View view, int left, int top, int width, int height) {
		if (view == null) {
			return;
		}
		// Fresh params carry no layout rules, so position comes only from the two margins.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = left;
		params.topMargin = top;
		view.setLayoutParams(params);
	}

	/** 旋转、缩放（旋转后图片的裁切部分正好充满裁切框）、平移 */
	private void updateImageMatrix() {
		// frameWidth stays 0 until layoutFrame has run, so nothing is mapped before the first
		// layout.
		if (sourceBitmap == null || frameWidth <= 0) {
			return;
		}
		float bw = sourceBitmap.getWidth();
		float bh = sourceBitmap.getHeight();
		float rw = getRotatedWidth();
		float rh = getRotatedHeight();
		// Screen pixels per rotated-picture pixel, chosen so that the crop width spans the frame;
		// for example 968 / (0.75 × 4000) ≈ 0.323.
		float scale = frameWidth / (cropWidth * rw);
		Matrix matrix = new Matrix();
		// Rotating about the bitmap centre and then shifting by the difference of half-sizes puts
		// the rotated picture at 0..rw by 0..rh before scaling.
		matrix.postRotate(rotateAngle, bw / 2, bh / 2);
		matrix.postTranslate(rw / 2 - bw / 2, rh / 2 - bh / 2);
		matrix.postScale(scale, scale);
		// Positions the picture so that its point at (centerX, centerY) lands on the frame centre.
		float imageLeft = frameLeft + frameWidth / 2 - centerX * rw * scale;
		float imageTop = frameTop + frameHeight / 2 - centerY * rh * scale;
		matrix.postTranslate(imageLeft, imageTop);
		contentImageView.setImageMatrix(matrix);
		contentImageView.invalidate();
	}

	private void rotate(int degrees) {
		rotateAngle = ((rotateAngle + degrees) % 360 + 360) % 360;
		// After a turn the old centre no longer marks the same spot, so the crop restarts centred
		// and resetCropSize recomputes the size for the swapped sides.
		centerX = 0.5f;
		centerY = 0.5f;
		resetCropSize();
		updateImageMatrix();
	}

	/** 当前的裁切信息 */
	private ImageCropInfoBean getCropInfo() {
		ImageCropInfoBean cropInfo = new ImageCropInfoBean();
		cropInfo.setRotateAngle(rotateAngle);
		// Left and top come from the clamped centre; the max with 0 keeps float rounding from
		// reporting a value below zero.
		cropInfo.setLeft(Math.max(0f, centerX - cropWidth / 2));
		cropInfo.setTop(Math.max(0f, centerY - cropHeight / 2));
		cropInfo.setWidth(cropWidth);
		cropInfo.setHeight(cropHeight);
		return cropInfo;
	}

	@Override
	public void rightTextBtnClick(View view) {
		// With no bitmap loaded there is nothing to crop, so the screen returns as cancelled.
		if (sourceBitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		String cropInfo = getCropInfo().toImageCropString();
		PPtakeLog.e(TAG, "cropInfo : " + cropInfo);
		Intent intent = new Intent();
		intent.putExtra("cropInfo", cropInfo);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void backToParent(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.button_activityImageEdit_left) {
				rotate(-90);
			} else if (v.getId() == R.id.button_activityImageEdit_right) {
				rotate(90);
			}
		}
	};

	/** 拖动：照片随手指移动，裁切框不动 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - lastX;
				float dy = event.getY() - lastY;
				lastX = event.getX();
				lastY = event.getY();
				if (sourceBitmap != null && frameWidth > 0) {
					// Uses the same scale as updateImageMatrix to turn finger pixels into
					// fractions. Example: a drag of +32px over a picture shown 1292px wide lowers
					// centerX by about 0.025. Subtracting makes the picture follow the finger
					// under the fixed frame.
					float scale = frameWidth / (cropWidth * getRotatedWidth());
					centerX -= dx / (getRotatedWidth() * scale);
					centerY -= dy / (getRotatedHeight() * scale);
					clampCenter();
					updateImageMatrix();
				}
				break;
			default:
				break;
			}
			// Returning true keeps the MOVE events of the gesture coming to this listener.
			return true;
		}
	};

	@Override
	protected void onDestroy() {
		// Drops the ImageView's reference to the bitmap as the screen goes away.
		contentImageView.setImageBitmap(null);
		super.onDestroy();
	}
}
