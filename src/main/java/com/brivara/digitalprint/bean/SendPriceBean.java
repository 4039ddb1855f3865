/*
 * Mutable holder of one delivery mode: its ID, name, fee text and default flag. The defaults are
 * "", "", "0" and "0", so an unset bean reads as a non-default mode with zero fee whose fee still
 * parses as a number.
 */
package com.brivara.digitalprint.bean;

/**
 * 邮寄方式与邮费
 */
public class SendPriceBean {

	private String modeID = "";
	private String modeName = "";
	private String sendFee = "0";
	/**
	 * The flag is compared as text; only "1" marks the default mode, and anything else counts as
	 * not default.
	 */
	private String isDeauft = "0";

	public String getModeID() {
		return modeID;
	}

	public void setModeID(String modeID) {
		this.modeID = modeID;
	}

	public String getModeName() {
		return modeName;
	}

	public void setModeName(String modeName) {
		this.modeName = modeName;
	}

	/** 邮费（元） */
	public String getSendFee() {
		return sendFee;
	}

	public void setSendFee(String sendFee) {
		this.sendFee = sendFee;
	}

	/** "1" 为默认邮寄方式 */
	public String getIsDeauft() {
		return isDeauft;
	}

	public void setIsDeauft(String isDeauft) {
		this.isDeauft = isDeauft;
	}
}
