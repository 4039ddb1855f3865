/*
 * WheelView fires these in pairs, except that detaching it skips the finish call.
 */
package com.brivara.digitalprint.model.wheel;

/**
 * 滚轮滚动监听：拖动或快速滑动开始时 onScrollingStarted，停在某一行后 onScrollingFinished
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
