/*
 * Callbacks for horizontal flings. They receive the start and current touch coordinates and report
 * whether they handled the gesture.
 */
package com.dratera.lib.view;

/**
 * 横向快速滑动。返回true表示已处理。
 */
public interface OnFlingListener {

	boolean onFlingToLeft(float downX, float currentX, float downY, float currentY);

	boolean onFlingToRight(float downX, float currentX, float downY, float currentY);

	/**
	 * 快速滑动之后的下一次触摸，返回true时这次触摸被吃掉
	 */
	boolean onTouchedAfterFlinged(float x, float y);
}
