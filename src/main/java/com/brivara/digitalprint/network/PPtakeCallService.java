/*
 * Wraps a message type and content in a JSON envelope and POSTs it over HttpURLConnection on a
 * background thread. The reply, or the failure, becomes a CallData that CallService.deliver hands
 * to the listener on the main thread. callOAService returns the call id at once, before any
 * network work starts, so the caller can store it to cancel the call or to match CallData.id
 * later. post never throws: network and runtime errors also become a CallData with a status, a
 * non-null body and an error message. getToken uses the same threads but posts straight to its own
 * listener, so cancellation does not apply to it.
 */
package com.brivara.digitalprint.network;

import com.brivara.digitalprint.interfaces.OnGetTokenListener;
import com.brivara.digitalprint.model.Global;
import com.woyun.cloud.WoCloudClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's server calls: POSTs {"MsgType":msgType,"MsgContent":content} (UTF-8 JSON) to
 * Global.SERVER_URL and hands the raw reply to the listener's callFinish on the main thread.
 */
public class PPtakeCallService extends CallService {

	/**
	 * Timeouts are in milliseconds: 15 s to connect and 30 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	public PPtakeCallService(CallServiceListener listener) {
		super(listener);
	}

	/**
	 * @param service "" for the default server address (Global.SERVER_URL), or a full http(s) URL
	 * @return the id of this call, as CallData.id carries it back
	 */
	public int callOAService(String service, String msgType, JSONObject content) {
		final int id = nextId();
		final String url = (service != null && (service.startsWith("http://") || service.startsWith("https://")))
				? service : Global.SERVER_URL;
		String body;
		try {
			JSONObject request = new JSONObject();
			request.put("MsgType", msgType);
			// A null content is sent as an empty object, so MsgContent is always present in the
			// request.
			request.put("MsgContent", content == null ? new JSONObject() : content);
			body = request.toString();
		} catch (JSONException e) {
			// If building the envelope fails, the call still goes out, with "{}" as its body.
			body = "{}";
		}
		final String requestBody = body;
		runInBackground(new Runnable() {
			@Override
			public void run() {
				// post runs entirely on the background thread; deliver then moves the result to
				// the main thread.
				deliver(post(id, url, requestBody));
			}
		}, "call-" + msgType + "-" + id);
		return id;
	}

	private static CallData post(int id, String address, String body) {
		CallData data = new CallData();
		data.id = id;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			byte[] bytes = body.getBytes("UTF-8");
			// The fixed length is the UTF-8 byte count, not the String length, so multi-byte text
			// such as Chinese gets a correct Content-Length.
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				// The output stream is closed before getResponseCode, so the whole body has been
				// sent before the reply is read.
				out.close();
			}
			data.responseCode = conn.getResponseCode();
			// For status 400 and above, HttpURLConnection gives the body through getErrorStream,
			// because getInputStream throws there. getErrorStream may return null, and readAll
			// turns null into an empty array.
			InputStream in = data.responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			data.responseBody = readAll(in);
			// Only 200 exactly counts as success. Other codes, such as 204 or 302, keep their body
			// but still get an error message that carries the code.
			if (data.responseCode == 200) {
				data.errorMsg = "";
			} else {
				data.errorMsg = "服务器错误(" + data.responseCode + ")";
			}
		} catch (IOException e) {
			data.responseCode = -1;
			data.responseBody = new byte[0];
			data.errorMsg = "网络连接失败，请检查网络后重试";
		} catch (RuntimeException e) {
			// Runtime exceptions are reported the same way as network failures, so the listener
			// always sees one shape of result.
			data.responseCode = -1;
			data.responseBody = new byte[0];
			data.errorMsg = "网络连接失败，请检查网络后重试";
		} finally {
			if (conn != null) {
				// Runs on every path, success or failure, so the connection is always released.
				conn.disconnect();
			}
		}
		return data;
	}

	/**
	 * Reads the stream to its end in 8 KB chunks and always closes it, even when a read fails.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		if (in == null) {
			return new byte[0];
		}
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

	/**
	 * Asks the WO_YUN cloud for the user's token in the background and hands it (null when none
	 * was given) to the listener on the main thread.
	 */
	public void getToken(final String userId, final OnGetTokenListener onGetTokenListener) {
		runInBackground(new Runnable() {
			@Override
			public void run() {
				String token;
				try {
					// A runtime exception from WoCloudClient.getToken counts as no token, and the
					// listener then receives null.
					token = WoCloudClient.getToken(userId);
				} catch (RuntimeException e) {
					token = null;
				}
				final String result = token;
				// Posted through the shared main-thread Handler but not through deliver, so
				// cancelCallService has no effect on token requests.
				getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						if (onGetTokenListener != null) {
							onGetTokenListener.getToken(result);
						}
					}
				});
			}
		}, "call-token");
	}
}
