/*
 * Plain holder for one tapped photo area: the index of its photo, the screen position of the
 * content area, the area's width and height, and a parent layout. Every int is 0 until it is set,
 * and nothing here is computed.
 */
package com.brivara.digitalprint.bean;

import android.widget.RelativeLayout;

/**
 * 用户点击的照片区域：照片索引、内容区在屏幕上的位置、区域大小
 */
public class ImageEditBean {
	private int imageBeanIndex = 0;
	/**
	 * xLocation and yLocation together give the screen position of the content area.
	 */
	private int xLocation = 0;
	private int yLocation = 0;
	private int editWidth = 0;
	private int editHeight = 0;
	private RelativeLayout parentView = null;

	public int getImageBeanIndex() {
		return imageBeanIndex;
	}

	public void setImageBeanIndex(int imageBeanIndex) {
		this.imageBeanIndex = imageBeanIndex;
	}

	public int getXLocation() {
		return xLocation;
	}

	public void setXLocation(int xLocation) {
		this.xLocation = xLocation;
	}

	public int getYLocation() {
		return yLocation;
	}

	public void setYLocation(int yLocation) {
		this.yLocation = yLocation;
	}

	public int getEditWidth() {
		return editWidth;
	}

	public void setEditWidth(int editWidth) {
		this.editWidth = editWidth;
	}

	public int getEditHeight() {
		return editHeight;
	}

	public void setEditHeight(int editHeight) {
		this.editHeight = editHeight;
	}

	public void setParentView(RelativeLayout parentView) {
		this.parentView = parentView;
	}
}
