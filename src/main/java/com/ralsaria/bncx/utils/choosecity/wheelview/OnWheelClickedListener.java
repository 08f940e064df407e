package com.ralsaria.bncx.utils.choosecity.wheelview;

/**
 * Wheel clicked listener interface.
 * <p>
 * The onItemClicked() method is called whenever a wheel item is clicked
 * <li> New Wheel position is set 新的WHEEL位置设定
 * <li> Wheel view is scrolled 轮视图滚动
 */
public interface OnWheelClickedListener {

	/**
	 * Callback method to be invoked when current item clicked
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item // 项目索引点击
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
