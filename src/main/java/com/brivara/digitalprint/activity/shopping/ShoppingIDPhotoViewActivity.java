/*
 * Shows an ID photo cart item from the PictureUrl extra using Universal Image Loader. If the extra
 * is missing or empty, it shows a toast instead. Back simply closes the screen.
 */
package com.brivara.digitalprint.activity.shopping;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 购物车中证件照（类型7）的预览：显示购物车传来的 PictureUrl（第一张照片）。
 */
public class ShoppingIDPhotoViewActivity extends BaseActivity {

	public static final String TAG = ShoppingIDPhotoViewActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_shopping_idphoto_view);
		setTitle("证件照预览");
		setBackRelativeLayoutVisibility(true);

		ImageView imageView = (ImageView) findViewById(R.id.image_message);
		// 购物车取不到第一张照片时不传 PictureUrl
		String url = getIntent().getStringExtra("PictureUrl");
		// A null and an empty URL are treated alike: nothing is loaded and the image view stays
		// blank.
		if (url != null && !url.equals("")) {
			ImageLoader.getInstance().displayImage(url, imageView);
		} else {
			toast("暂无照片");
		}
	}

	@Override
	public void backToParent(View view) {
		finish();
	}
}
