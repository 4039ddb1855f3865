/*
 * Holds one user photo slot through the editing flow. It records where the picture comes from
 * (imageID and imageType), whether the slot is still empty, the download flags, the crop state,
 * the target area's aspect ratio, and the ID and URL assigned after upload. The imageID, uploadID,
 * uploadUrl and cropBean setters turn null into "" or a new crop bean, so those getters never
 * return null. imageThumbnailPath alone can hold null, and its getter then falls back to imageID.
 */
package com.brivara.digitalprint.bean;

import com.brivara.digitalprint.model.Global;

/**
 * 用户照片
 * imageID is where the picture comes from: the file path for a local (PPTAKE) picture, the cloud
 * path for WO_YUN, the URL for a web picture. The thumbnail is read from imageID unless a
 * thumbnail path was set. uploadID/uploadUrl are filled by UploadManager.
 */
public class ImageBean {
	private String imageID = "";
	private String imageThumbnailPath = null;
	// Global.PPTAKE, WO_YUN, BAI_DU or NETWORK
	private String imageType = Global.SDK_FOR;
	// 空位（还没有照片）
	private boolean nullType = false;
	/**
	 * download and downloadSuccess are separate flags with their own setters; nothing in this
	 * class ties one to the other.
	 */
	private boolean download = false;
	private boolean downloadSuccess = false;
	// 已裁切（cropBean 有效）
	private boolean edit = false;
	/**
	 * A crop bean always exists, so edit, not a null check, tells whether it holds a real crop.
	 */
	private ImageCropInfoBean cropBean = new ImageCropInfoBean();
	// 用户照片区域的宽高比
	private float userArerRatio = 1f;
	private String uploadID = "";
	private String uploadUrl = "";

	public String getImageID() {
		return imageID;
	}

	public void setImageID(String imageID) {
		// Null is stored as "", so the thumbnail fallback below never returns null.
		this.imageID = imageID == null ? "" : imageID;
	}

	public String getImageThumbnailPath() {
		// Both null and an empty path count as unset; for example, with only a local file path as
		// imageID, the thumbnail path is that same file path.
		if (imageThumbnailPath == null || imageThumbnailPath.length() == 0) {
			return imageID;
		}
		return imageThumbnailPath;
	}

	public void setImageThumbnailPath(String imageThumbnailPath) {
		this.imageThumbnailPath = imageThumbnailPath;
	}

	public String getImageType() {
		return imageType;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	public boolean isNullType() {
		return nullType;
	}

	public void setNullType(boolean nullType) {
		this.nullType = nullType;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public boolean isDownloadSuccess() {
		return downloadSuccess;
	}

	public void setDownloadSuccess(boolean downloadSuccess) {
		this.downloadSuccess = downloadSuccess;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public ImageCropInfoBean getCropBean() {
		return cropBean;
	}

	public void setCropBean(ImageCropInfoBean cropBean) {
		// Passing null resets the crop to a new default bean instead of storing null.
		this.cropBean = cropBean == null ? new ImageCropInfoBean() : cropBean;
	}

	public float getUserArerRatio() {
		return userArerRatio;
	}

	public void setUserArerRatio(float userArerRatio) {
		// Stored as given, with no check; it starts at 1, meaning a square area.
		this.userArerRatio = userArerRatio;
	}

	public String getUploadID() {
		return uploadID;
	}

	public void setUploadID(String uploadID) {
		this.uploadID = uploadID == null ? "" : uploadID;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl == null ? "" : uploadUrl;
	}
}
