package com.brivara.digitalprint.bean;

/**
 * 区县
 */
public class CountyBean {

	/**
	 * The parent city ID, filled by the address constructor or setCityID; there is no getter for
	 * it.
	 */
	private String cityID = "";
	private String countyID = "";
	private String countyName = "";
	private String countyCode = "";

	public CountyBean() {
	}

	/** The county of a saved address. */
	public CountyBean(UserAddrBean addrBean) {
		cityID = addrBean.getCityID();
		countyID = addrBean.getCountyID();
		countyName = addrBean.getCountyName();
	}

	public void setCityID(String cityID) {
		this.cityID = cityID;
	}

	public String getCountyID() {
		return countyID;
	}

	public void setCountyID(String countyID) {
		this.countyID = countyID;
	}

	public String getCountyName() {
		return countyName;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	public void setCountyCode(String countyCode) {
		this.countyCode = countyCode;
	}
}
