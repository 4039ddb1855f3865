/*
 * Loads pictures for display from web addresses, local paths or the WO_YUN cloud on a three-thread
 * pool and hands each result to a callback on the main thread. Web loads try the memory LruCache,
 * then the disk copy at ImageUtils.getImageLocalPath(url), then a download that is written to a
 * temp file and renamed into place. The pending map lets concurrent requests for one address share
 * a single load. Cloud loads use only the disk copy and the cloud client, with no memory cache and
 * no sharing. getInstance lazily creates the one shared instance.
 */
package com.brivara.digitalprint.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.brivara.digitalprint.utils.ImageUtils;
import com.brivara.digitalprint.utils.PPtakeLog;
import com.woyun.cloud.WoCloudClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络图片/沃云图片加载：后台线程下载，文件保存在 ImageUtils.getImageLocalPath(地址)，
 * 内存中另有一份缓存；结果（位图或 null）在主线程回调。
 */
public class NativeImageLoader {
	public static final String TAG = NativeImageLoader.class.getSimpleName();

	private static final int TIMEOUT = 15000;
	/** 回调位图的最长边上限，超过时按 2 的幂缩小读取（本地文件保持原图） */
	private static final int MAX_SIDE = 1280;

	private static NativeImageLoader instance = null;

	private final ExecutorService executor;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> memoryCache;
	/** 正在下载的地址及等待它的回调，同一地址只下载一次 */
	private final Map<String, List<NativeImageCallBack>> pending = new HashMap<String, List<NativeImageCallBack>>();

	/** 网络图片回调 */
	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}

	/** 沃云图片回调，index 为调用时传入的序号 */
	public interface WoyunImageCallBack {
		void onImageLoader(Bitmap bitmap, String path, int index);
	}

	private NativeImageLoader() {
		// At most three loads run at once; further requests queue in the executor, and the threads
		// are daemons.
		executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
			private int count = 0;

			@Override
			public synchronized Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "NativeImageLoader-" + (++count));
				thread.setDaemon(true);
				return thread;
			}
		});
		// The budget is in bytes: an eighth of the heap limit, capped at 32 MB; e.g. a 192 MB
		// limit gives 24 MB, and 512 MB hits the 32 MB cap.
		int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L * 1024 * 1024);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Entries are weighed by pixel bytes, so the budget limits memory rather than the
				// number of bitmaps.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized NativeImageLoader getInstance() {
		if (instance == null) {
			instance = new NativeImageLoader();
		}
		return instance;
	}

	/** 清空内存缓存（本地缓存文件由 PPtakeManager.clearCache 删除） */
	public void clearMemoryCache() {
		memoryCache.evictAll();
	}

	/**
	 * 加载网络图片：内存缓存 → 本地缓存文件 → 下载。内存命中且在主线程调用时立即回调。
	 */
	public void loadNetworkImage(final String url, final NativeImageCallBack callBack) {
		if (url == null || url.length() == 0) {
			// A null or empty address is answered with a null bitmap, still posted to the main
			// thread.
			deliver(callBack, null, url);
			return;
		}
		Bitmap cached = memoryCache.get(url);
		if (cached != null && !cached.isRecycled()) {
			// A hit is returned synchronously only on the main thread; from other threads it is
			// posted, so callbacks always run there.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				if (callBack != null) {
					callBack.onImageLoader(cached, url);
				}
			} else {
				deliver(callBack, cached, url);
			}
			return;
		}
		// Under the lock, the first caller for an address creates its waiting list and starts the
		// load, and later callers only join the list, so one download serves them all; a null
		// callBack is kept too and skipped in deliver.
		synchronized (pending) {
			List<NativeImageCallBack> waiting = pending.get(url);
			if (waiting != null) {
				waiting.add(callBack);
				return;
			}
			waiting = new ArrayList<NativeImageCallBack>();
			waiting.add(callBack);
			pending.put(url, waiting);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = loadNetworkBitmap(url);
				} catch (Throwable e) {
					PPtakeLog.e(TAG, "loadNetworkImage " + url + " : " + e);
				}
				if (bitmap != null) {
					// Cached before the waiting list is removed, so a caller arriving in between
					// gets a memory hit instead of starting a second load.
					memoryCache.put(url, bitmap);
				}
				List<NativeImageCallBack> waiting;
				synchronized (pending) {
					waiting = pending.remove(url);
				}
				if (waiting != null) {
					for (NativeImageCallBack cb : waiting) {
						deliver(cb, bitmap, url);
					}
				}
			}
		});
	}

	/**
	 * 加载沃云图片（WO_YUN）：本地缓存文件存在时直接读取，否则用 token 从云端取回并保存到本地缓存。
	 */
	public void loadWoCloudImage(final String path, final String token, final int index,
			final WoyunImageCallBack callBack) {
		// Each call queues its own load; identical paths are neither shared nor kept in memory.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = loadWoCloudBitmap(path, token);
				} catch (Throwable e) {
					PPtakeLog.e(TAG, "loadWoCloudImage " + path + " : " + e);
				}
				final Bitmap result = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callBack != null) {
							callBack.onImageLoader(result, path, index);
						}
					}
				});
			}
		});
	}

	private void deliver(final NativeImageCallBack callBack, final Bitmap bitmap, final String url) {
		if (callBack == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onImageLoader(bitmap, url);
			}
		});
	}

	// ------------------------------------------------------------ 后台线程

	private Bitmap loadNetworkBitmap(String url) throws IOException {
		// 本地文件路径直接读取
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			File file = new File(url.startsWith("file://") ? url.substring(7) : url);
			return file.isFile() ? decode(file) : null;
		}
		File local = new File(ImageUtils.getImageLocalPath(url));
		if (local.isFile()) {
			Bitmap bitmap = decode(local);
			if (bitmap != null) {
				return bitmap;
			}
			// An undecodable cached file is deleted so the download below can replace it.
			local.delete();
		}
		if (!download(url, local)) {
			return null;
		}
		Bitmap bitmap = decode(local);
		if (bitmap == null) {
			// 不是图片：不留缓存
			local.delete();
		}
		return bitmap;
	}

	private Bitmap loadWoCloudBitmap(String path, String token) throws IOException {
		if (path == null || path.length() == 0) {
			return null;
		}
		File local = new File(ImageUtils.getImageLocalPath(path));
		if (local.isFile()) {
			Bitmap bitmap = decode(local);
			if (bitmap != null) {
				return bitmap;
			}
		}
		Bitmap bitmap = WoCloudClient.loadImage(path, token);
		if (bitmap == null) {
			return null;
		}
		save(bitmap, local);
		return bitmap;
	}

	/** 下载到 target（先写临时文件再改名），成功返回 true */
	private boolean download(String url, File target) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setInstanceFollowRedirects(true);
		File tmp = null;
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				PPtakeLog.e(TAG, "download " + url + " : HTTP " + conn.getResponseCode());
				return false;
			}
			File dir = target.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			// The temp file lives in the target's directory, so renameTo stays on one file system
			// and the target appears only when complete; the finally block deletes the temp file
			// after any failure.
			tmp = File.createTempFile("download", ".tmp", dir);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!tmp.renameTo(target)) {
				PPtakeLog.e(TAG, "download " + url + " : cannot keep " + target);
				return false;
			}
			return true;
		} finally {
			conn.disconnect();
			if (tmp != null && tmp.exists()) {
				tmp.delete();
			}
		}
	}

	private void save(Bitmap bitmap, File target) {
		File dir = target.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		OutputStream out = null;
		try {
			File tmp = File.createTempFile("woyun", ".tmp", dir);
			out = new FileOutputStream(tmp);
			// PNG keeps transparency; otherwise JPEG at 95, and the quality value is ignored for
			// PNG.
			bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
			out = null;
			if (!tmp.renameTo(target)) {
				tmp.delete();
			}
		} catch (IOException e) {
			PPtakeLog.e(TAG, "save " + target + " : " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/** 读取文件并解码（按字节解码，最长边超过 MAX_SIDE 时缩小） */
	private static Bitmap decode(File file) throws IOException {
		byte[] data = readFile(file);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds-only pass; data that is not an image leaves the size at -1, which returns null.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles until the longer side fits in MAX_SIDE; e.g. 4000x3000 tries 4000 and 2000,
		// stops at sample 4, and decodes about 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(1024, file.length()));
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
