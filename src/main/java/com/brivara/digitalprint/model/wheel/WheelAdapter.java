package com.brivara.digitalprint.model.wheel;

/**
 * 滚轮数据适配器
 */
public interface WheelAdapter {
	/** 行数 */
	int getItemsCount();

	/** 第 index 行的文字，越界时返回 null */
	String getItem(int index);
}
