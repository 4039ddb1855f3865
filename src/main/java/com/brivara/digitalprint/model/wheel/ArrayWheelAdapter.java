/*
 * Serves a fixed String array to WheelView; a null array acts as empty, and out-of-range rows give
 * null, which WheelView skips when drawing.
 */
package com.brivara.digitalprint.model.wheel;

/**
 * 以字符串数组为数据的滚轮适配器
 */
public class ArrayWheelAdapter implements WheelAdapter {
	private final String[] items;

	public ArrayWheelAdapter(String[] items) {
		this.items = items != null ? items : new String[0];
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= items.length) {
			return null;
		}
		return items[index];
	}
}
