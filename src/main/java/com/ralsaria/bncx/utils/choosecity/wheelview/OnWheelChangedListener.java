package com.ralsaria.bncx.utils.choosecity.wheelview;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * <li> New Wheel position is set  新的wheel位置是
 * <li> Wheel view is scrolled  轮视图滚动
 */
public interface OnWheelChangedListener {

	/**
	 * Callback method to be invoked when current item changed  当前项目更改时调用回调方法
	 * @param wheel the wheel view whose state has changed  wheel的状态已更改的视图
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item  当前项目新的值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
