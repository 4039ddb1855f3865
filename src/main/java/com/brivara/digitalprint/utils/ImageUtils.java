/*
 * Maps image URLs to files in an app cache directory and decodes cached or local pictures to
 * Bitmaps. Large pictures are scaled down to 600 px wide. getImageLocalPath names the file that a
 * download of a URL is stored under. getNetworkImageBitmap reads that file back at full size, and
 * getWidth600ImageBitmap reads any local picture at a reduced size. A missing file, an undecodable
 * file and OutOfMemoryError all give null instead of an exception.
 */
package com.brivara.digitalprint.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivara.digitalprint.manager.PPtakeManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片工具：网络图片的本地缓存路径、读取本地缓存、按 600 像素宽读取大图
 */
public class ImageUtils {

	public static final String TAG = ImageUtils.class.getSimpleName();

	/** 本地图片缓存目录名（在应用缓存目录下） */
	private static final String CACHE_DIR_NAME = "pptake_images";

	/** 大图读取时的目标宽度 */
	private static final int TARGET_WIDTH = 600;

	/**
	 * The local image cache directory: <app cache dir>/pptake_images (the temp dir before any
	 * screen has started). Created when missing.
	 */
	public static File getImageCacheDir() {
		// The application context can be null here; the JVM temp directory then serves as the
		// base.
		Context context = PPtakeManager.getInstance().getApplicationContext();
		File base = null;
		if (context != null) {
			base = context.getCacheDir();
		}
		if (base == null) {
			base = new File(System.getProperty("java.io.tmpdir"));
		}
		File dir = new File(base, CACHE_DIR_NAME);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 网络图片在本地缓存中的文件路径：缓存目录下以 url 的 MD5 命名的文件（文件不一定存在）。
	 * A picture that is already a local file (e.g. picked from the phone in BAI_DU/WO_YUN mode) is
	 * its own local copy: its path is returned.
	 */
	public static String getImageLocalPath(String url) {
		// A string with no scheme that names an existing file is returned as it is. Anything else
		// is hashed into a cache file name, including a local path whose file does not exist yet.
		// A null url is hashed as an empty string.
		if (url != null && !url.contains("://") && new File(url).isFile()) {
			return new File(url).getAbsolutePath();
		}
		return new File(getImageCacheDir(), md5(url == null ? "" : url)).getAbsolutePath();
	}

	/**
	 * 读取本地缓存的网络图片，文件不存在或无法解码时返回 null。
	 */
	public static Bitmap getNetworkImageBitmap(String localPath) {
		if (localPath == null || !new File(localPath).isFile()) {
			return null;
		}
		try {
			// decodeFile returns null for a file it cannot decode, and that null is passed on to
			// the caller.
			return BitmapFactory.decodeFile(localPath);
		} catch (OutOfMemoryError e) {
			PPtakeLog.e(TAG, "getNetworkImageBitmap : " + e.getMessage());
			return null;
		}
	}

	/**
	 * 读取本地图片并缩放到约 600 像素宽（窄于 600 的图片保持原大小），无法读取时返回 null。
	 */
	public static Bitmap getWidth600ImageBitmap(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The bounds-only pass fills outWidth and outHeight without allocating any pixels.
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			// The largest power-of-two sample that still leaves at least 600 px of width.
			int sample = 1;
			// Example: for a 3000 px wide picture, 3000/2 = 1500 and 3000/4 = 750 both pass, but
			// 3000/8 = 375 does not. The sample is 4, so the decoded width is about 750.
			while (options.outWidth / (sample * 2) >= TARGET_WIDTH) {
				sample *= 2;
			}
			// Fresh Options, so inJustDecodeBounds is off for the real decode.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				return null;
			}
			if (bitmap.getWidth() > TARGET_WIDTH) {
				// Continuing the example: a decoded 750×1000 bitmap becomes 600 × round(1000 × 600
				// / 750) = 600×800. The height is kept at 1 or more.
				int height = Math.max(1, Math.round(bitmap.getHeight() * (float) TARGET_WIDTH / bitmap.getWidth()));
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, TARGET_WIDTH, height, true);
				// createScaledBitmap can return the same object when no scaling is needed. Only a
				// separate intermediate bitmap is recycled.
				if (scaled != bitmap) {
					bitmap.recycle();
				}
				bitmap = scaled;
			}
			return bitmap;
		} catch (OutOfMemoryError e) {
			PPtakeLog.e(TAG, "getWidth600ImageBitmap : " + e.getMessage());
			return null;
		}
	}

	/**
	 * Gives the lowercase hex MD5 of the UTF-8 bytes, 32 characters long. If MD5 or UTF-8 is
	 * unavailable, it falls back to the decimal String.hashCode, which is also stable for the same
	 * text.
	 */
	private static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : bytes) {
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(text.hashCode());
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(text.hashCode());
		}
	}
}
