/*
 * Contract for a view that decides by itself whether it can be pulled down or pulled up.
 */
package com.dratera.lib.pulltorefresh;

/**
 * 自己判断能否被拉动的视图，设置后代替可刷新视图的滚动位置判断
 */
public interface PullableView {

	boolean isReadyForPullDown();

	boolean isReadyForPullUp();
}
