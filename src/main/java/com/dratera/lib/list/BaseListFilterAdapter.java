/*
 * Keeps the full list in allData and shows in data only the items that matchFilter accepts for the
 * current text. setData and filter both rebuild data through applyFilter. A null text shows the
 * full list itself.
 */
package com.dratera.lib.list;

import android.os.Handler;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可按文字过滤的列表适配器：setData给出全部数据，显示的是其中matchFilter匹配当前过滤文字的项
 */
public abstract class BaseListFilterAdapter<T> extends BaseListAdapter<T> {

	/**
	 * 当前过滤文字，null表示不过滤
	 */
	protected String filterText;
	private List<T> allData;

	public BaseListFilterAdapter(Handler handler, AbsListView listView) {
		super(handler, listView);
	}

	protected abstract boolean matchFilter(T item, String text);

	@Override
	public void setData(List<T> data) {
		allData = data;
		applyFilter();
	}

	public void filter(String text) {
		filterText = text;
		applyFilter();
	}

	public void clearFilter() {
		filter(null);
	}

	@Override
	public void removeItem(T item) {
		if (allData != null) {
			allData.remove(item);
		}
		// When unfiltered, data is the very same list as allData and the item is already gone; a
		// filtered copy must drop it separately.
		if (data != allData && data != null) {
			data.remove(item);
		}
		notifyDataSetChanged();
	}

	private void applyFilter() {
		if (filterText == null || allData == null) {
			// Unfiltered, data shares allData's list object rather than holding a copy.
			data = allData;
		} else {
			List<T> matched = new ArrayList<T>();
			for (T item : allData) {
				if (matchFilter(item, filterText)) {
					matched.add(item);
				}
			}
			data = matched;
		}
		notifyDataSetChanged();
	}
}
