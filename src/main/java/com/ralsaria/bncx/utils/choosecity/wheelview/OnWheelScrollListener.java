package com.ralsaria.bncx.utils.choosecity.wheelview;

/**
 * Wheel scrolled listener interface.
 * wheel监听接口
 * <p>The onScrollingStarted() method is called when the scrolling starts的onScrollingStarted()方法时被调用，滚动开始
 * <p>The onScrollingFinished() method is called when the scrolling ends的onScrollingFinished()方法当滚动结束时被调用
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * wheel在滚动开始时被调用
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * wheel在滚动结束时被调用
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
