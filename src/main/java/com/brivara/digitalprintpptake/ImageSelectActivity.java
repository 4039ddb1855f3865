/*
 * Shows the device's photos in a grid, newest first. The user can pick up to maxNum of the photos
 * that meet the product's minimum size, and the picked file paths go to the SDK's selection
 * listener. onCreate reads the limits from the intent and loads the list once from MediaStore. The
 * click listener keeps each ImageInfoBean's selected flag and selectedList in step, and the
 * confirm button checks minNum before delivering. The adapter reads imageList directly, so flag
 * changes appear after notifyDataSetChanged.
 */
package com.brivara.digitalprintpptake;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.interfaces.OnSelectedImagesListener;
import com.brivara.digitalprint.utils.PPtakeLog;
import com.brivara.digitalprint.utils.SDKTools;
import com.brivara.digitalprintpptake.bean.ImageInfoBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择照片（手机中的照片）
 * Extras: "minX","minY" (String, the product's smallest picture size: smaller pictures are shown
 * as not qualified and cannot be picked; either orientation counts), "maxNum","minNum" (int),
 * "type" (String); "callbackInfo" is not needed here. "确定" hands the picked paths, in the order they were picked,
 * to SDKTools.getOnSelectedListener().setSelectedImages(this, paths, "", type); the listener
 * closes this screen.
 */
public class ImageSelectActivity extends BaseActivity {
	public static final String TAG = ImageSelectActivity.class.getSimpleName();

	private GridView imageGridView;
	private TextView emptyTextView;
	private ImageSelectAdapter adapter;
	private List<ImageInfoBean> imageList = new ArrayList<ImageInfoBean>();
	/**
	 * Holds the same bean objects as imageList, in the order they were picked; the delivered paths
	 * follow this order.
	 */
	private List<ImageInfoBean> selectedList = new ArrayList<ImageInfoBean>();
	/**
	 * A minimum of 0 lets any picture of known size qualify.
	 */
	private int minX = 0;
	private int minY = 0;
	private int maxNum = 1;
	private int minNum = 1;
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_image_select);
		setTitle("选择照片");
		setBackRelativeLayoutVisibility(true);
		setRightTextRelativeLayoutVisibility(true);

		minX = parseInt(getIntent().getStringExtra("minX"));
		minY = parseInt(getIntent().getStringExtra("minY"));
		// maxNum is at least 1, and minNum is clamped to 0..maxNum. For example, maxNum 3 with
		// minNum 5 gives minNum 3, and a negative maxNum becomes 1.
		maxNum = Math.max(1, getIntent().getIntExtra("maxNum", 1));
		minNum = Math.max(0, Math.min(maxNum, getIntent().getIntExtra("minNum", 1)));
		// When the extra is absent, type becomes null instead of the "" default and is passed on
		// as it is.
		type = getIntent().getStringExtra("type");

		imageGridView = (GridView) findViewById(R.id.gridView_activityImageSelect);
		emptyTextView = (TextView) findViewById(R.id.textView_activityImageSelect_empty);
		// The list is loaded once, synchronously, and is not refreshed while the screen stays
		// open.
		imageList = queryImages();
		adapter = new ImageSelectAdapter();
		imageGridView.setAdapter(adapter);
		imageGridView.setOnItemClickListener(itemClickListener);
		emptyTextView.setVisibility(imageList.isEmpty() ? View.VISIBLE : View.GONE);
		refreshConfirmText();
	}

	private static int parseInt(String text) {
		try {
			// Parsed as a double and then truncated, so "800.0" and "800.9" both give 800. Null or
			// non-numeric text gives 0.
			return text == null ? 0 : (int) Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 手机中的照片，新的在前 */
	private List<ImageInfoBean> queryImages() {
		List<ImageInfoBean> list = new ArrayList<ImageInfoBean>();
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH,
				MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DATE_MODIFIED };
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, projection, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			if (cursor == null) {
				return list;
			}
			// getColumnIndex returns -1 for an absent column; every read below checks for that and
			// uses a default.
			int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			int widthIndex = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
			int heightIndex = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
			int timeIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
			while (cursor.moveToNext()) {
				String path = dataIndex < 0 ? null : cursor.getString(dataIndex);
				if (path == null || path.length() == 0) {
					continue;
				}
				int width = widthIndex < 0 ? 0 : cursor.getInt(widthIndex);
				int height = heightIndex < 0 ? 0 : cursor.getInt(heightIndex);
				// A missing or zero size from the media store falls back to reading the file
				// header.
				if (width <= 0 || height <= 0) {
					// 没有尺寸时读取文件头
					int[] size = readImageSize(path);
					width = size[0];
					height = size[1];
				}
				ImageInfoBean bean = new ImageInfoBean();
				bean.setImagePath(path);
				// The original file also serves as the thumbnail path.
				bean.setThumbPath(path);
				bean.setmodifyTime(timeIndex < 0 ? "" : cursor.getString(timeIndex));
				bean.setSelected(false);
				bean.setQualified(isQualified(width, height));
				list.add(bean);
			}
		} catch (RuntimeException e) {
			PPtakeLog.e(TAG, "queryImages : " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	private static int[] readImageSize(String path) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// An undecodable file leaves a non-positive size here, and isQualified treats that as
			// not qualified.
			return new int[] { options.outWidth, options.outHeight };
		} catch (RuntimeException e) {
			PPtakeLog.e(TAG, "readImageSize : " + e);
			return new int[] { 0, 0 };
		}
	}

	private boolean isQualified(int width, int height) {
		if (width <= 0 || height <= 0) {
			return false;
		}
		// Either orientation counts. With a minimum of 1200×1800, both 1800×1200 and 1200×1800
		// qualify, but 1500×1500 fails both ways because 1500 < 1800.
		return (width >= minX && height >= minY) || (width >= minY && height >= minX);
	}

	private void refreshConfirmText() {
		setRightTextContent("确定(" + selectedList.size() + "/" + maxNum + ")");
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ImageInfoBean bean = imageList.get(position);
			// Deselecting is always allowed. A selected bean was qualified when it was picked, so
			// this branch never needs the quality check.
			if (bean.isSelected()) {
				bean.setSelected(false);
				selectedList.remove(bean);
			} else if (!bean.isQualified()) {
				showSingleButtonMessageAlert("提示", "照片像素不足（至少" + minX + "×" + minY + "），请选择其他照片", "确定");
				return;
			} else if (maxNum == 1) {
				// 只选一张时，点另一张即换成另一张
				for (ImageInfoBean selected : selectedList) {
					selected.setSelected(false);
				}
				selectedList.clear();
				bean.setSelected(true);
				selectedList.add(bean);
			} else if (selectedList.size() >= maxNum) {
				toast("最多只能选择" + maxNum + "张");
				return;
			} else {
				bean.setSelected(true);
				selectedList.add(bean);
			}
			adapter.notifyDataSetChanged();
			refreshConfirmText();
		}
	};

	@Override
	public void rightTextBtnClick(View view) {
		// Even with minNum 0 at least one photo is required, which is why the message shows max(1,
		// minNum).
		if (selectedList.isEmpty() || selectedList.size() < minNum) {
			toast("请至少选择" + Math.max(1, minNum) + "张照片");
			return;
		}
		List<String> paths = new ArrayList<String>();
		for (ImageInfoBean bean : selectedList) {
			paths.add(bean.getImagePath());
		}
		OnSelectedImagesListener listener = SDKTools.getOnSelectedListener();
		// With no listener set, the picks are discarded and the screen closes.
		if (listener == null) {
			finish();
			return;
		}
		// The activity passes itself so the listener can close it; while a listener is set, this
		// screen does not finish on its own.
		listener.setSelectedImages(this, paths, "", type);
	}

	@Override
	public void backToParent(View view) {
		finish();
	}

	private class ImageSelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ImageSelectActivity.this).inflate(R.layout.adapter_image_select,
						parent, false);
				holder = new ViewHolder();
				holder.thumbImageView = (ImageView) convertView.findViewById(R.id.imageView_adapterImageSelect_thumb);
				holder.checkImageView = (ImageView) convertView.findViewById(R.id.imageView_adapterImageSelect_check);
				holder.unqualifiedTextView = (TextView) convertView
						.findViewById(R.id.textView_adapterImageSelect_unqualified);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageInfoBean bean = imageList.get(position);
			// Both visibilities are set on every bind because a recycled row still carries the
			// previous row's state.
			holder.checkImageView.setVisibility(bean.isSelected() ? View.VISIBLE : View.GONE);
			holder.unqualifiedTextView.setVisibility(bean.isQualified() ? View.GONE : View.VISIBLE);
			showThumb(holder.thumbImageView, bean.getThumbPath());
			return convertView;
		}
	}

	private void showThumb(ImageView imageView, String path) {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(Uri.fromFile(new File(path)).toString(), imageView);
			return;
		}
		// The fallback decodes on the main thread, using the largest power-of-two sample that
		// keeps both sides at least 200 px. For 4000×3000, the steps go 2, 4, 8 and stop at 8,
		// since 3000/16 = 187, giving 500×375. A null decode clears the ImageView.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= 200 && options.outHeight / (sample * 2) >= 200) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		imageView.setImageBitmap(bitmap);
	}

	private static class ViewHolder {
		ImageView thumbImageView;
		ImageView checkImageView;
		TextView unqualifiedTextView;
	}
}
