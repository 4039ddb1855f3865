/*
 * Initialises the process-wide Universal Image Loader with its default configuration when the
 * application is created, so it is ready before any screen loads images. The isInited check turns
 * a repeated call into a no-op.
 */
package com.brivara.digitalprintpptake;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：在任何页面显示图片之前初始化一次 ImageLoader。
 */
public class PPtakeApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader();
	}

	private void initImageLoader() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton: init only once.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
	}
}
