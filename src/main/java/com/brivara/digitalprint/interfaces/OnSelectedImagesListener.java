/*
 * Delivers the picked image paths along with a token and a type string; the implementer is
 * responsible for closing the picker.
 */
package com.brivara.digitalprint.interfaces;

import android.content.Context;

import java.util.List;

/**
 * 选图完成回调：context 为选图界面（由监听者关闭），images 为选中图片的路径
 */
public interface OnSelectedImagesListener {
	void setSelectedImages(Context context, List<String> images, String token, String type);
}
