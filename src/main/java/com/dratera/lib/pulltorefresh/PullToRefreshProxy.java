/*
 * Translates PullToRefreshBase refresh events into PullRefeshListener calls. A pull-down clears
 * loadingMore and calls loadNormal. A pull-up sets loadingMore and passes the saved cursor to
 * loadMore. Subclasses fill in the cursor and read loadingMore when a page arrives. Other members
 * pass through to the pull view's enable flags and its "has more" state.
 */
package com.dratera.lib.pulltorefresh;

import android.view.View;

/**
 * 把PullToRefreshBase的下拉、上拉交给PullRefeshListener：下拉加载第一页，上拉用游标加载下一页
 */
public class PullToRefreshProxy<K, V extends View> implements PullToRefreshBase.OnRefreshListener {

	protected final PullToRefreshBase<V> pullView;
	protected final String cacheKey;
	protected final PullRefeshListener<K> listener;
	/**
	 * 加载下一页时交给loadMore的游标
	 */
	protected K cursor;
	protected boolean loadingMore;
	/**
	 * 小于0时create不自动刷新(数据还新)，否则刷新
	 */
	private long refreshTime = 0;

	public PullToRefreshProxy(PullToRefreshBase<V> pullView, String cacheKey, PullRefeshListener<K> listener) {
		this.pullView = pullView;
		this.cacheKey = cacheKey;
		this.listener = listener;
		// The proxy registers itself as the refresh listener. destroy() clears it again.
		pullView.setOnRefreshListener(this);
	}

	public void setPullableView(PullableView view) {
		pullView.setPullableView(view);
	}

	@SuppressWarnings("unchecked")
	public void setStartId(long id) {
		cursor = (K) Long.valueOf(id);
	}

	public void setBackground(int resId) {
		pullView.setBackgroundResource(resId);
	}

	public void setBackgroundColor(int color) {
		pullView.setBackgroundColor(color);
	}

	public boolean isAutoRefresh() {
		return listener.shouldRefreshingHeaderOnStart();
	}

	public void setRefreshTime(long time) {
		refreshTime = time;
	}

	/**
	 * 视图建好后调用，自动刷新时立即开始第一次刷新
	 */
	public void create() {
		// Both conditions must hold: refreshTime not negative and the listener asking for a
		// refresh on start.
		if (refreshTime >= 0 && isAutoRefresh()) {
			refresh();
		}
	}

	public void destroy() {
		pullView.setOnRefreshListener(null);
	}

	/**
	 * 显示刷新头并加载第一页
	 */
	public void refresh() {
		// Goes through the pull view's setRefreshing, which shows the header and calls back
		// onPullDownToRefresh, which in turn calls loadNormal.
		pullView.setRefreshing();
	}

	/**
	 * 结束刷新或加载，收起头部和尾部
	 */
	public void reset() {
		// Clearing loadingMore first keeps a later page from being taken as an append.
		loadingMore = false;
		pullView.onRefreshComplete();
	}

	public void onRefreshComplete() {
		reset();
	}

	public void disablePullDown() {
		pullView.disablePullDown();
	}

	public void disablePullUp() {
		pullView.disablePullUp();
	}

	public void enableLoadMore() {
		pullView.enableLoadMore();
	}

	public void disableLoadMore() {
		pullView.disableLoadMore();
	}

	/**
	 * Turns scroll-to-end loading on and marks that more pages exist.
	 */
	public void initFooter() {
		pullView.enableLoadMore();
		showMoreFooter();
	}

	public void showMoreFooter() {
		pullView.setHasMore(true);
	}

	public void showNoMoreFooter() {
		pullView.setHasMore(false);
	}

	@Override
	public void onPullDownToRefresh() {
		loadingMore = false;
		listener.loadNormal();
	}

	@Override
	public void onPullUpToRefresh() {
		loadingMore = true;
		listener.loadMore(cursor);
	}
}
