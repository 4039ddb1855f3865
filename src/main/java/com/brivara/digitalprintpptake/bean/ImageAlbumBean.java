/*
 * Plain holder for one album folder: its path, name, cover image path, image count and a height
 * value, read and written through getters and setters.
 */
package com.brivara.digitalprintpptake.bean;

/**
 * 
 * @className ImageAlbumBean.java
 * @description 相册文件夹实体类
 */
public class ImageAlbumBean {
	private String groupPath;// 父相册文件路径
	private String folderName;// 文件名
	private String topImagePath;
	/**
	 * Exposed as getImageCounts and setImageCounts, not by its own field name.
	 */
	private int imageCount;// 子文件个数
	private int groupHigh;

	public String getTopImagePath() {
		return topImagePath;
	}

	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}

	public int getGroupHigh() {
		return groupHigh;
	}

	public void setGroupHigh(int groupHigh) {
		this.groupHigh = groupHigh;
	}

	public String getGroupPath() {
		return groupPath;
	}

	public void setGroupPath(String groupPath) {
		this.groupPath = groupPath;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getImageCounts() {
		return imageCount;
	}

	public void setImageCounts(int count) {
		this.imageCount = count;
	}

}
