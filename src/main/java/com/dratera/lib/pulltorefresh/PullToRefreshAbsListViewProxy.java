/*
 * Binds a PullToRefreshBase around an AbsListView to a BaseListAdapter. It turns loaded pages into
 * adapter updates, stores the next page's cursor and switches the footer between "more" and "no
 * more". A full page replaces the data. A load-more page is appended, chosen by the loadingMore
 * flag that the base proxy sets. An adapter observer shows or hides a status TextView by whether
 * the adapter is empty. Its text changes between loading, empty and failed states.
 */
package com.dratera.lib.pulltorefresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dratera.lib.R;
import com.dratera.lib.StaticWrapper;
import com.dratera.lib.list.BaseListAdapter;
import com.dratera.lib.list.KBPageData;

import java.util.List;

/**
 * 列表的刷新代理：把加载到的页放进适配器，记下下一页的游标，列表为空时显示提示
 */
public class PullToRefreshAbsListViewProxy<K, D, V extends AbsListView> extends PullToRefreshProxy<K, V> {

	private BaseListAdapter<D> adapter;
	private final TextView emptyView;

	public PullToRefreshAbsListViewProxy(PullToRefreshBase<V> pullView, String cacheKey,
			PullRefeshListener<K> listener) {
		super(pullView, cacheKey, listener);
		Context context = pullView.getContext();
		emptyView = new TextView(context);
		emptyView.setGravity(Gravity.CENTER);
		// 40dp of vertical padding, converted to pixels with the display density.
		int padding = (int) (40 * context.getResources().getDisplayMetrics().density);
		emptyView.setPadding(0, padding, 0, padding);
		emptyView.setText(R.string.pull_list_empty);
		// 列表的头部(搜索栏、筛选栏)在没有数据时也要显示，所以提示放在列表尾部而不用setEmptyView
		V list = pullView.getRefreshableView();
		if (list instanceof ListView) {
			// The hint is wrapped in a FrameLayout and added as a non-selectable footer, so it
			// scrolls below any list headers.
			FrameLayout holder = new FrameLayout(context);
			holder.addView(emptyView);
			((ListView) list).addFooterView(holder, null, false);
		} else {
			// Other AbsListViews get the hint as an overlay in the content frame and also as the
			// list's empty view.
			pullView.addContentOverlay(emptyView);
			list.setEmptyView(emptyView);
		}
	}

	public V getAbsListView() {
		return pullView.getRefreshableView();
	}

	public BaseListAdapter<D> getAdapter() {
		return adapter;
	}

	public void setAdapter(BaseListAdapter<D> adapter) {
		this.adapter = adapter;
		// A new observer is registered on every call, so visibility follows each data change.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				showEmptyView();
			}
		});
		getAbsListView().setAdapter(adapter);
		// Called once directly, because the observer fires only on later changes.
		showEmptyView();
	}

	private void showEmptyView() {
		emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void refresh() {
		// Set before the refresh starts, so an empty list shows "loading" while the first page
		// loads.
		emptyView.setText(R.string.pull_list_loading);
		super.refresh();
	}

	/**
	 * 加载结束，列表为空时提示没有数据
	 */
	@Override
	public void reset() {
		super.reset();
		emptyView.setText(R.string.pull_list_empty);
	}

	/**
	 * 重新加载第一页，列表为空时不显示"加载中"
	 */
	public void resetPullWithNoEmptyViewLoading() {
		// reset() leaves the empty text in place, and super.refresh() skips this class's override.
		// The empty list therefore keeps its "empty" text during the reload.
		reset();
		super.refresh();
	}

	/**
	 * 一页加载完成：加载更多时追加，否则替换全部数据
	 */
	public void onPageLoaded(KBPageData<K, D> page) {
		// loadingMore is true only after a pull-up or scroll-to-end request, so it decides between
		// append and replace.
		if (loadingMore) {
			onLoadMoreFinished(page);
		} else {
			// A null page clears the adapter with setData(null) and marks that there is no more to
			// load.
			onDataLoaded(page == null ? null : page.data);
			updatePaging(page);
		}
	}

	public void onLoadMoreFinished(KBPageData<K, D> page) {
		if (page != null) {
			// A null page leaves the existing items untouched. Only the footer changes.
			adapter.addItems(page.data);
		}
		updatePaging(page);
		onRefreshComplete();
	}

	/**
	 * 第一页加载完成，有缓存键时记下加载时间
	 */
	public void onDataLoaded(List<D> data) {
		adapter.setData(data);
		if (cacheKey != null) {
			StaticWrapper.cache.setLastLoadTime(cacheKey, System.currentTimeMillis());
		}
		onRefreshComplete();
	}

	public void onLoadFailed(String tip) {
		onRefreshComplete();
		if (tip != null) {
			emptyView.setText(tip);
		} else {
			// With no tip, the stock failure string is shown.
			emptyView.setText(R.string.pull_list_failed);
		}
	}

	private void updatePaging(KBPageData<K, D> page) {
		// The cursor moves only when another page exists. After the last page it keeps its old
		// value.
		if (page == null || page.page_is_last) {
			showNoMoreFooter();
		} else {
			cursor = page.maxId;
			showMoreFooter();
		}
	}
}
