/*
 * City record for the address picker, filled either through setters or from a saved address. All
 * fields start as empty strings. The address constructor copies the province ID, city ID and city
 * name but no city code, so cityCode stays empty for a city built that way.
 */
package com.brivara.digitalprint.bean;

/**
 * 城市
 */
public class CityBean {

	private String proVID = "";
	private String cityID = "";
	private String cityName = "";
	private String cityCode = "";

	public CityBean() {
	}

	/** The city of a saved address. */
	public CityBean(UserAddrBean addrBean) {
		proVID = addrBean.getProVID();
		cityID = addrBean.getCityID();
		cityName = addrBean.getCityName();
	}

	public void setProVID(String proVID) {
		this.proVID = proVID;
	}

	public String getCityID() {
		return cityID;
	}

	public void setCityID(String cityID) {
		this.cityID = cityID;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
