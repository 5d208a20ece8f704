/*
 * Adapter that shows one of several child adapters at a time within a single list. Data-set
 * changes in any child are forwarded as its own, and switching the current child also notifies the
 * list. View types are offset per child so rows from different children never share a recycle
 * type. Each row remembers which child built it, so recycling goes back to that child.
 */
package com.dratera.lib.list;

import android.database.DataSetObserver;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * 把多个适配器放在同一个列表中，一次只显示其中的当前适配器
 */
public class BaseGroupListAdapter extends BaseListAdapter<Object> {

	private final ArrayList<BaseListAdapter<?>> adapters;
	private BaseListAdapter<?> currentAdapter;
	/**
	 * 行视图由哪个适配器创建，回收时交还给它
	 */
	private final WeakHashMap<View, BaseListAdapter<?>> viewOwners = new WeakHashMap<View, BaseListAdapter<?>>();

	public BaseGroupListAdapter(Handler handler, AbsListView listView,
			ArrayList<BaseListAdapter<?>> adapters) {
		super(handler, listView);
		this.adapters = adapters;
		// One observer is shared by all children, so a change in any child, even a hidden one,
		// refreshes the list.
		DataSetObserver forward = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		};
		for (BaseListAdapter<?> adapter : adapters) {
			adapter.registerDataSetObserver(forward);
		}
		// With an empty list of children, currentAdapter stays null and getCount reports 0.
		if (!adapters.isEmpty()) {
			currentAdapter = adapters.get(0);
		}
	}

	public BaseListAdapter<?> getCurrentAdapter() {
		return currentAdapter;
	}

	public void setCurrentAdapter(BaseListAdapter<?> adapter) {
		currentAdapter = adapter;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return currentAdapter == null ? 0 : currentAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return currentAdapter.getItem(position);
	}

	/**
	 * 列表在setAdapter时就定下类型数，所以这里是全部适配器的类型数之和
	 */
	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (BaseListAdapter<?> adapter : adapters) {
			count += adapter.getViewTypeCount();
		}
		return Math.max(1, count);
	}

	@Override
	public int getItemViewType(int position) {
		// Example: with children having 2 and 3 view types and the second one current, its type 1
		// becomes 2 + 1 = 3.
		int offset = 0;
		for (BaseListAdapter<?> adapter : adapters) {
			if (adapter == currentAdapter) {
				break;
			}
			offset += adapter.getViewTypeCount();
		}
		return offset + currentAdapter.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = currentAdapter.getView(position, convertView, parent);
		viewOwners.put(view, currentAdapter);
		return view;
	}

	@Override
	protected void recycleView(View view) {
		BaseListAdapter<?> owner = viewOwners.get(view);
		if (owner != null) {
			owner.recycleView(view);
		}
	}
}
