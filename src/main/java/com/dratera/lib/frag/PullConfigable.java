/*
 * Hook for setting up the pull view and its content view once both exist, with release for
 * teardown.
 */
package com.dratera.lib.frag;

import android.view.View;

import com.dratera.lib.pulltorefresh.PullToRefreshBase;

/**
 * 在视图创建后统一配置下拉刷新视图和其中的内容视图
 */
public interface PullConfigable<V extends View> {

	void config(PullToRefreshBase<V> pullView, V view);

	void release();
}
