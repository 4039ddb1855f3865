/*
 * Plain holder for one image: its thumbnail and full paths, a modification time kept as text, and
 * selected and quality flags.
 */
package com.brivara.digitalprintpptake.bean;

/**
 * 
 * @className ImageInfoBean.java
 * @description 图片实体类
 */
public class ImageInfoBean {
	private String thumbPath;// 图片缩略图（小图路径）
	private String imagePath;// 图片路径
	private String modifyTime;// 图片修改时间
	private boolean isSelected;// 是否选中
	private boolean isQualified;// 是否质量合格

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getmodifyTime() {
		return modifyTime;
	}

	public void setmodifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Flips the selected flag, so two calls bring it back to where it started.
	 */
	public void setSelectNegate() {
		this.isSelected = !this.isSelected;
	}

	public boolean isQualified() {
		return isQualified;
	}

	public void setQualified(boolean isQualified) {
		this.isQualified = isQualified;
	}

}
