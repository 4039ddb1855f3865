/*
 * Base of every reply parser. The constructor pulls MsgType and MsgContent out of the outer JSON.
 * Each subclass then calls readContent from its own constructor; readContent parses the XML
 * content, picks the element named by MsgType and sets status and errorMsg. readArray and
 * readObject turn element text that itself holds JSON into org.json values, giving empty ones for
 * blank text, so the subclasses' public fields are never null.
 */
package com.brivara.digitalprint.bean.response;

import android.util.Log;

import com.brivara.digitalprint.utils.XMLUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server reply: {"MsgType":"XxxRsp","MsgContent":"<XxxRsp><Status>1</Status>...</XxxRsp>"}.
 * Reads msgType and msgContent; each subclass parses msgContent and fills status and errorMsg
 * (they stay 0 and a generic message when the reply cannot be read).
 */
public class BaseResponseBean {
	public static final String TAG = BaseResponseBean.class.getSimpleName();

	public String msgType = "";
	public String msgContent = "";
	public int status = 0;
	public String errorMsg = "服务器返回数据有误";

	/**
	 * Any JSONException or NullPointerException here is only logged; msgType and msgContent then
	 * keep "", and status and errorMsg keep their defaults unless readContent later succeeds.
	 */
	public BaseResponseBean(String response) {
		try {
			JSONObject object = new JSONObject(response);
			this.msgType = object.optString("MsgType", "");
			this.msgContent = object.optString("MsgContent", "");
		} catch (JSONException e) {
			Log.e(TAG, "bad reply: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e(TAG, "empty reply");
		}
	}

	/**
	 * For the subclasses: the element named msgType inside msgContent, after setting status and
	 * errorMsg from its Status and ErrorMsg.
	 */
	protected JSONObject readContent() throws JSONException {
		// getJSONObject throws JSONException when the element is missing or is not an object,
		// before status is touched, so status then stays 0.
		JSONObject content = XMLUtils.ReadXmlString(this.msgContent).getJSONObject(this.msgType);
		// A missing or non-numeric Status throws here with errorMsg unchanged; a missing ErrorMsg
		// becomes "", replacing the generic message.
		this.status = content.getInt("Status");
		this.errorMsg = content.optString("ErrorMsg", "");
		return content;
	}

	/** The JSON array text held by an element ("" or missing gives an empty array). */
	protected static JSONArray readArray(JSONObject content, String name) throws JSONException {
		String text = content.optString(name, "").trim();
		// The text is trimmed first, so text of only spaces also yields an empty array; text that
		// is not a JSON array throws JSONException to the caller.
		return text.length() == 0 ? new JSONArray() : new JSONArray(text);
	}

	/** The JSON object text held by an element ("" or missing gives an empty object). */
	protected static JSONObject readObject(JSONObject content, String name) throws JSONException {
		String text = content.optString(name, "").trim();
		return text.length() == 0 ? new JSONObject() : new JSONObject(text);
	}
}
