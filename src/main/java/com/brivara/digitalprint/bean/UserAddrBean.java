/*
 * Holds one delivery address read from a server JSON object, keeping every server field as a
 * string, including IsDefault and PSMode. toJSONObject writes the same fields back under the same
 * keys the constructor reads. The selected flag is list state on the device only: it is never read
 * from JSON and never written back.
 */
package com.brivara.digitalprint.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户收货地址
 */
public class UserAddrBean {

	private String addrID;
	private String acceptPerson;
	private String mobile;
	private String address;
	private String proVID;
	private String proVName;
	private String proCode;
	private String cityID;
	private String cityName;
	private String countyID;
	private String countyName;
	private String isDefault;
	private String psMode;
	/** 列表中的勾选状态（本地） */
	private boolean selected = false;

	/**
	 * Each field is read with JsonValues.text under the key shown; psMode has no getter and is
	 * only carried through to toJSONObject.
	 */
	public UserAddrBean(JSONObject object) {
		addrID = JsonValues.text(object, "AddrID");
		acceptPerson = JsonValues.text(object, "AcceptPerson");
		mobile = JsonValues.text(object, "Mobile");
		address = JsonValues.text(object, "Address");
		proVID = JsonValues.text(object, "ProVID");
		proVName = JsonValues.text(object, "ProVName");
		proCode = JsonValues.text(object, "ProCode");
		cityID = JsonValues.text(object, "CityID");
		cityName = JsonValues.text(object, "CityName");
		countyID = JsonValues.text(object, "CountyID");
		countyName = JsonValues.text(object, "CountyName");
		isDefault = JsonValues.text(object, "IsDefault");
		psMode = JsonValues.text(object, "PSMode");
	}

	/**
	 * Builds a new object on each call, using the constructor's keys, so the result can be sent to
	 * the server or fed back into this constructor.
	 */
	public JSONObject toJSONObject() {
		JSONObject object = new JSONObject();
		try {
			object.put("AddrID", addrID);
			object.put("AcceptPerson", acceptPerson);
			object.put("Mobile", mobile);
			object.put("Address", address);
			object.put("ProVID", proVID);
			object.put("ProVName", proVName);
			object.put("ProCode", proCode);
			object.put("CityID", cityID);
			object.put("CityName", cityName);
			object.put("CountyID", countyID);
			object.put("CountyName", countyName);
			object.put("IsDefault", isDefault);
			object.put("PSMode", psMode);
		} catch (JSONException e) {
			// A failed put is only logged, so the caller gets an object without the remaining keys
			// rather than an exception.
			e.printStackTrace();
		}
		return object;
	}

	public String getAddrID() {
		return addrID;
	}

	public String getAcceptPerson() {
		return acceptPerson;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddress() {
		return address;
	}

	public String getProVID() {
		return proVID;
	}

	public String getProVName() {
		return proVName;
	}

	public String getProCode() {
		return proCode;
	}

	public String getCityID() {
		return cityID;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCountyID() {
		return countyID;
	}

	public String getCountyName() {
		return countyName;
	}

	/** "1" 为默认地址 */
	public String getIsDefault() {
		return isDefault;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Changes only this object; no server call follows, and the flag is left out of toJSONObject.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
