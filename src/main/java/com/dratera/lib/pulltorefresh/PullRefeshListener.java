/*
 * K is the cursor type. PullToRefreshProxy hands loadMore the cursor it saved from the previous
 * page.
 */
package com.dratera.lib.pulltorefresh;

/**
 * 刷新代理的使用者：下拉时加载第一页，上拉或滚到底时用上一页给出的游标加载下一页
 */
public interface PullRefeshListener<K> {

	void loadNormal();

	void loadMore(K param);

	/**
	 * 开始时是否自动显示刷新头并加载
	 */
	boolean shouldRefreshingHeaderOnStart();
}
