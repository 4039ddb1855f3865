/*
 * Sends the selected pictures that still lack an upload ID to the print server, one at a time on a
 * single background thread, and reports progress through the caller's Handler. uploadImages takes
 * its list of beans on the calling thread. For each bean, uploadOne gets bytes from getImageData
 * (local file, WO_YUN cloud or download), wraps them in Base64 inside a JSON body for post, and
 * stores the reply on the bean. The volatile cancelled flag and connection field are shared with
 * uploadCancle, which silences the handler and breaks the open HTTP request.
 */
package com.brivara.digitalprint.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.brivara.digitalprint.bean.ImageBean;
import com.brivara.digitalprint.bean.ImageCropInfoBean;
import com.brivara.digitalprint.bean.response.BaseResponseBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.model.ImageSelectionOperation;
import com.brivara.digitalprint.utils.ImageUtils;
import com.brivara.digitalprint.utils.PPtakeLog;
import com.woyun.cloud.WoCloudClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传所选照片（ImageSelectionOperation）
 * On a background thread each picture is sent as UploadImageReq (the crop as JPEG, or the file as
 * it is when no crop can be made) and its PhotoID/PhotoURL are kept on the ImageBean. The handler
 * gets UPLOAD_ONE (obj Boolean) per picture and UPLOAD_ALL_OVER at the end.
 * Pictures without an upload ID are sent: the editor clears the IDs before a new round, so a retry
 * after a failed round sends just the failed pictures.
 */
public class UploadManager {
	public static final String TAG = UploadManager.class.getSimpleName();
	// 单张上传结束，obj 为 Boolean
	public static final int UPLOAD_ONE = 131072;
	// 全部上传结束
	public static final int UPLOAD_ALL_OVER = 131073;

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 60000;
	// 上传图片的最长边
	private static final int MAX_SIDE = 2400;

	private final String productId;
	private final String fileType;
	private final String category;
	private final Handler handler;
	/**
	 * Written by uploadCancle on the caller's thread and read by the worker, hence volatile;
	 * connection holds whichever request is open at the moment.
	 */
	private volatile boolean cancelled = false;
	private volatile HttpURLConnection connection = null;

	public UploadManager(String productId, String fileType, String category, Handler handler) {
		this.productId = productId;
		this.fileType = fileType;
		this.category = category;
		this.handler = handler;
	}

	public void uploadImages() {
		// Built on the calling thread before the worker starts, so pictures added later wait for
		// the next round; with nothing to send, the worker posts UPLOAD_ALL_OVER at once and never
		// posts UPLOAD_ONE.
		final List<ImageBean> beans = new ArrayList<ImageBean>();
		for (int i = 0; i < ImageSelectionOperation.getCount(); i++) {
			ImageBean bean = ImageSelectionOperation.getImageBean(i);
			if (bean.getUploadID().length() == 0) {
				beans.add(bean);
			}
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < beans.size(); i++) {
					if (cancelled) {
						return;
					}
					boolean success = uploadOne(beans.get(i), i);
					// Checked again after the upload returns, so a picture cut off by uploadCancle
					// is not reported as a failure.
					if (cancelled) {
						return;
					}
					// Sent for failures too, so there is one message per picture of the round.
					Message.obtain(handler, UPLOAD_ONE, Boolean.valueOf(success)).sendToTarget();
				}
				if (!cancelled) {
					handler.sendEmptyMessage(UPLOAD_ALL_OVER);
				}
			}
		}, "upload-images");
		thread.setDaemon(true);
		thread.start();
	}

	/** 停止上传：不再发送，也不再通知 handler */
	public void uploadCancle() {
		cancelled = true;
		// Copied to a local once, since the worker clears the field in its finally block and could
		// null it between the check and the call.
		HttpURLConnection conn = connection;
		if (conn != null) {
			// The blocking write or read in post or download then ends with an IOException instead
			// of waiting out the timeout.
			conn.disconnect();
		}
	}

	private boolean uploadOne(ImageBean bean, int index) {
		try {
			byte[] data = getImageData(bean);
			if (data == null || data.length == 0) {
				PPtakeLog.e(TAG, "no image data : " + bean.getImageID());
				bean.setUploadID("");
				return false;
			}
			JSONObject content = new JSONObject();
			content.put("UserID", getUserID());
			// A null productId goes out as an empty string; a null fileType or category leaves its
			// key out, as JSONObject.put removes keys with null values.
			content.put("ProductID", productId == null ? "" : productId);
			content.put("FileType", fileType);
			content.put("Category", category);
			content.put("FileName", getFileName(bean, index));
			content.put("ImageData", Base64.encodeToString(data, Base64.NO_WRAP));
			JSONObject request = new JSONObject();
			request.put("MsgType", "UploadImageReq");
			request.put("MsgContent", content);
			String reply = post(request.toString());
			UploadImageResponseBean response = new UploadImageResponseBean(reply == null ? "" : reply);
			// Success needs status 1 and a non-empty PhotoID; a missing reply reaches the response
			// bean as an empty string.
			if (response.status == 1 && response.photoID.length() > 0) {
				bean.setUploadID(response.photoID);
				bean.setUploadUrl(response.photoURL);
				return true;
			}
			PPtakeLog.e(TAG, "upload failed : " + response.errorMsg);
		} catch (JSONException e) {
			PPtakeLog.e(TAG, "upload : " + e.getMessage());
		} catch (RuntimeException e) {
			PPtakeLog.e(TAG, "upload : " + e);
		}
		// Reached on a refused reply or an exception; clearing ID and URL leaves the bean in the
		// state that uploadImages picks up in the next round.
		bean.setUploadID("");
		bean.setUploadUrl("");
		return false;
	}

	private static String getUserID() {
		return Global.userInfo == null ? "" : Global.userInfo.optString("UserID", "");
	}

	private static String getFileName(ImageBean bean, int index) {
		String name = bean.getImageID();
		int slash = name.lastIndexOf('/');
		if (slash >= 0) {
			name = name.substring(slash + 1);
		}
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		int dot = name.lastIndexOf('.');
		// dot > 0 spares a leading dot, so ".hidden" becomes ".hidden.jpg".
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		// An ID ending in a slash, or whose last segment starts with '?', leaves nothing, so the
		// round position names it, e.g. "image3.jpg".
		if (name.length() == 0) {
			name = "image" + index;
		}
		return name + ".jpg";
	}

	/**
	 * The picture to send: the crop (rotated and cut as ImageCropInfoBean says) as JPEG; the file
	 * as it is when it cannot be decoded; null when there is nothing to read.
	 */
	private byte[] getImageData(ImageBean bean) {
		// Only the first source that applies is tried: a local file, else the WO_YUN cloud, else
		// an http(s) download.
		File file = getLocalFile(bean);
		Bitmap bitmap = null;
		if (file != null) {
			bitmap = decodeFile(file);
		} else if (Global.WO_YUN.equals(bean.getImageType())) {
			bitmap = WoCloudClient.loadImage(bean.getImageID(), WoCloudClient.getToken(getUserID()));
		} else {
			byte[] bytes = download(bean.getImageID());
			if (bytes != null) {
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				if (bitmap == null) {
					// Downloaded bytes that BitmapFactory cannot decode are sent as they are,
					// uncropped.
					return bytes;
				}
			}
		}
		if (bitmap != null) {
			try {
				Bitmap cropped = bean.isEdit() ? crop(bitmap, bean.getCropBean()) : bitmap;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				if (cropped.compress(Bitmap.CompressFormat.JPEG, 90, out) && out.size() > 0) {
					return out.toByteArray();
				}
			} catch (RuntimeException e) {
				PPtakeLog.e(TAG, "crop : " + e);
			}
		}
		// Reached when decoding, cropping or compression failed: a local file is then sent
		// unchanged and uncropped, while cloud or downloaded pictures give null, which fails the
		// upload.
		return file == null ? null : readFile(file);
	}

	/** The local file of the picture: the path itself for PPTAKE, else the cached copy. */
	private static File getLocalFile(ImageBean bean) {
		String path;
		if (Global.PPTAKE.equals(bean.getImageType())) {
			path = bean.getImageID();
			if (path.startsWith("file://")) {
				path = path.substring(7);
			}
		} else {
			// Other types may name a file directly; otherwise the copy NativeImageLoader keeps
			// under ImageUtils.getImageLocalPath of the thumbnail address is used, if it exists.
			File own = new File(bean.getImageID());
			if (own.isFile()) {
				return own;
			}
			path = ImageUtils.getImageLocalPath(bean.getImageThumbnailPath());
		}
		if (path == null || path.length() == 0) {
			return null;
		}
		File file = new File(path);
		return file.isFile() ? file : null;
	}

	private static Bitmap decodeFile(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds only; an unreadable file leaves the size at -1, so sample stays 1 and the real
		// decode returns null.
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sample = 1;
		// Halves only while the halved size still reaches MAX_SIDE, so each decoded side stays
		// below 4800 and, once any halving happened, the longer side is at least 2400. E.g.
		// 5000x3000: 2500 >= 2400 gives sample 2; then 1250 and 750 stop the loop, decoding
		// 2500x1500.
		while (options.outWidth / (sample * 2) >= MAX_SIDE || options.outHeight / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/** Same cut as the editor's preview: rotate about the centre, then take the fractions. */
	private static Bitmap crop(Bitmap source, ImageCropInfoBean cropBean) {
		Bitmap rotated = source;
		if (cropBean.getRotateAngle() % 360 != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(cropBean.getRotateAngle(), source.getWidth() / 2, source.getHeight() / 2);
			rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		}
		int width = rotated.getWidth();
		int height = rotated.getHeight();
		// Fractions of the rotated size are truncated and clamped so the rectangle stays inside
		// the bitmap and is at least 1x1; e.g. width 1000, left 0.1 and width fraction 0.95 give
		// left 100 and w 950, clamped to 900.
		int left = clamp((int) (width * cropBean.getLeft()), 0, width - 1);
		int top = clamp((int) (height * cropBean.getTop()), 0, height - 1);
		int w = clamp((int) (width * cropBean.getWidth()), 1, width - left);
		int h = clamp((int) (height * cropBean.getHeight()), 1, height - top);
		if (left == 0 && top == 0 && w == width && h == height) {
			return rotated;
		}
		return Bitmap.createBitmap(rotated, left, top, w, h);
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	private static byte[] readFile(File file) {
		try {
			return readAll(new FileInputStream(file));
		} catch (IOException e) {
			return null;
		}
	}

	private byte[] download(String address) {
		if (address == null || !(address.startsWith("http://") || address.startsWith("https://"))) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			connection = conn;
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			return readAll(conn.getInputStream());
		} catch (IOException e) {
			return null;
		} finally {
			connection = null;
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** POSTs the request to the server; null when no answer arrived. */
	private String post(String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(Global.SERVER_URL).openConnection();
			// Published before the cancelled check: an earlier cancel is caught by the check, and
			// a later one finds this connection to disconnect.
			connection = conn;
			if (cancelled) {
				return null;
			}
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			byte[] bytes = body.getBytes("UTF-8");
			// Sends a Content-Length header and streams the body without the connection buffering
			// a second copy.
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != 200) {
				PPtakeLog.e(TAG, "server answered " + code);
				return null;
			}
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} catch (IOException e) {
			PPtakeLog.e(TAG, "post : " + e.getMessage());
			return null;
		} finally {
			connection = null;
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			return buffer.toByteArray();
		} finally {
			in.close();
		}
	}

	/** UploadImageRsp: Status, ErrorMsg, PhotoID, PhotoURL */
	private static class UploadImageResponseBean extends BaseResponseBean {
		/**
		 * Both stay empty when the reply lacks the keys or cannot be read, and uploadOne counts
		 * that as failure even with status 1.
		 */
		String photoID = "";
		String photoURL = "";

		UploadImageResponseBean(String response) {
			super(response);
			try {
				JSONObject content = readContent();
				photoID = content.optString("PhotoID", "");
				photoURL = content.optString("PhotoURL", "");
			} catch (JSONException e) {
				PPtakeLog.e(TAG, "reply : " + e.getMessage());
			}
		}
	}
}
