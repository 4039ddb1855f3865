/*
 * Stand-in for the WO_YUN cloud (the host's photo cloud): it gives a token derived from the user
 * id and reads cloud pictures from the stub server (GET <base>/image/<path>, base = the server
 * address without its last path segment), or from a local file path. Synchronous: callers run it
 * off the main thread.
 */
package com.woyun.cloud;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivara.digitalprint.model.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WoCloudClient {

	private static final int TIMEOUT = 15000;

	/** A token for the user ("" when there is no user). */
	public static String getToken(String userId) {
		if (userId == null || userId.length() == 0) {
			return "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(("woyun:" + userId).getBytes("UTF-8"));
			StringBuilder token = new StringBuilder("wo");
			for (byte b : hash) {
				token.append(String.format("%02x", b & 0xff));
			}
			return token.toString();
		} catch (NoSuchAlgorithmException e) {
			return "wo" + Integer.toHexString(userId.hashCode());
		} catch (IOException e) {
			return "wo" + Integer.toHexString(userId.hashCode());
		}
	}

	/**
	 * The picture at path (a cloud path, a full http(s) URL or a local file), or null when there is
	 * no token or it cannot be read.
	 */
	public static Bitmap loadImage(String path, String token) {
		if (path == null || path.length() == 0 || token == null || token.length() == 0) {
			return null;
		}
		File file = new File(path.startsWith("file://") ? path.substring(7) : path);
		if (file.isFile()) {
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(toUrl(path)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestProperty("X-Wo-Token", token);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			byte[] bytes = readAll(conn.getInputStream());
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IOException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String toUrl(String path) throws IOException {
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		String base = Global.SERVER_URL;
		int slash = base.lastIndexOf('/');
		if (slash > base.indexOf("://") + 2) {
			base = base.substring(0, slash);
		}
		String encoded = URLEncoder.encode(path.startsWith("/") ? path.substring(1) : path, "UTF-8")
				.replace("+", "%20").replace("%2F", "/");
		return base + "/image/" + encoded;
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
}
