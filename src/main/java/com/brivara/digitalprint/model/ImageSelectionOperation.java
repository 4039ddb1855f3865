/*
 * Keeps the ordered picture list behind the editor in one static list guarded by the class lock;
 * UploadManager walks it with getCount and getImageBean.
 */
package com.brivara.digitalprint.model;

import com.brivara.digitalprint.bean.ImageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前制作的产品所选的照片（按模板中用户照片区域的顺序）。
 * Asking for an index past the end pads the list with empty slots (null type), which the editor
 * shows as "add a photo" places.
 */
public class ImageSelectionOperation {
	private static final List<ImageBean> selectedImages = new ArrayList<ImageBean>();

	public static synchronized int getCount() {
		return selectedImages.size();
	}

	public static synchronized ImageBean getImageBean(int index) {
		// E.g. with size 1, index 3 appends slots 1, 2 and 3, each typed Global.SDK_FOR.
		while (selectedImages.size() <= index) {
			ImageBean empty = new ImageBean();
			empty.setImageType(Global.SDK_FOR);
			empty.setNullType(true);
			selectedImages.add(empty);
		}
		return selectedImages.get(index);
	}

	/** The list itself (the editor's adapter reads it). */
	public static synchronized List<ImageBean> getSelectedImages() {
		// Callers iterating this list are outside the lock once the method returns.
		return selectedImages;
	}

	public static synchronized void replaceImageBeanByIndex(int index, ImageBean bean) {
		// Pads first, so set never throws for an index past the end.
		getImageBean(index);
		selectedImages.set(index, bean);
	}

	/**
	 * Adds pictures by their ids (file paths for PPTAKE) of the given type, as the picker hands
	 * them over.
	 */
	public static synchronized void addImages(List<String> imageIDs, String type) {
		for (String id : imageIDs) {
			ImageBean bean = new ImageBean();
			bean.setImageID(id);
			bean.setImageType(type);
			selectedImages.add(bean);
		}
	}

	public static synchronized void clear() {
		selectedImages.clear();
	}
}
