/*
 * Mutable holder of a province's ID, name and code, each starting as "". It is filled either
 * through setters or by copying from a saved address. toProString joins the three fields for
 * logging; the code has no getter.
 */
package com.brivara.digitalprint.bean;

/**
 * 省份
 */
public class ProvinceBean {

	private String proVID = "";
	private String proVName = "";
	private String proCode = "";

	public ProvinceBean() {
	}

	/** The province of a saved address. */
	public ProvinceBean(UserAddrBean addrBean) {
		// addrBean must be non-null; its three values are copied at construction, and later
		// changes to the address are not seen here.
		proVID = addrBean.getProVID();
		proVName = addrBean.getProVName();
		proCode = addrBean.getProCode();
	}

	public String getProVID() {
		return proVID;
	}

	public void setProVID(String proVID) {
		this.proVID = proVID;
	}

	public String getProVName() {
		return proVName;
	}

	public void setProVName(String proVName) {
		this.proVName = proVName;
	}

	public void setProCode(String proCode) {
		this.proCode = proCode;
	}

	/** 日志用 */
	public String toProString() {
		return "ProVID=" + proVID + ", ProVName=" + proVName + ", ProCode=" + proCode;
	}
}
