/*
 * Holder for the empty InterceptListener marker interface, which declares no methods.
 */
package com.dratera.lib.view;

/**
 * 只有聊天输入区用到的拦截监听的类型
 */
public class SwipeView {

	public interface InterceptListener {
	}
}
