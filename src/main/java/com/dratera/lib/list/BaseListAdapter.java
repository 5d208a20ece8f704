/*
 * Base list adapter that holds a list of items and registers itself as the list's recycler
 * listener, so every row moved to the scrap heap reaches recycleView. Counting and item lookup
 * treat null data as empty, and an item's id is simply its position.
 */
package com.dratera.lib.list;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有数据，并在列表回收行视图时调用recycleView
 */
public abstract class BaseListAdapter<T> extends BaseAdapter implements AbsListView.RecyclerListener {

	protected final Handler handler;
	protected final LayoutInflater inflater;
	protected List<T> data;

	public BaseListAdapter(Handler handler, AbsListView listView) {
		this.handler = handler;
		this.inflater = LayoutInflater.from(listView.getContext());
		// This replaces any recycler listener the list already had.
		listView.setRecyclerListener(this);
	}

	/**
	 * 行视图被列表回收时调用，释放它占用的图片等
	 */
	protected abstract void recycleView(View view);

	@Override
	public void onMovedToScrapHeap(View view) {
		recycleView(view);
	}

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	public void addItems(List<?> items) {
		if (items == null) {
			return;
		}
		// The list is created on first use, so items can be appended even if setData was never
		// called.
		if (data == null) {
			data = new ArrayList<T>();
		}
		data.addAll((List<T>) items);
		notifyDataSetChanged();
	}

	public void setItem(int position, T item) {
		// Out-of-range positions are ignored, and no change notification is sent, so the caller
		// must refresh the list itself.
		if (data != null && position >= 0 && position < data.size()) {
			data.set(position, item);
		}
	}

	public void removeItem(T item) {
		if (data != null && data.remove(item)) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data == null || position < 0 || position >= data.size() ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected boolean isValidImageUrl(String url) {
		// Only http and https urls count; a null url or any other scheme gives false.
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}
}
