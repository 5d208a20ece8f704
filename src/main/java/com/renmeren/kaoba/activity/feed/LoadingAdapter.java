/*
 * A placeholder adapter with exactly one row, since getCount always returns 1. The row shows
 * loadingText until showError switches it to a failure text. error is never set back to false, so
 * that switch is permanent for this instance.
 */
package com.renmeren.kaoba.activity.feed;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.dratera.lib.list.BaseListAdapter;

/**
 * A single row telling that a list is loading, or that loading failed after showError.
 */
public class LoadingAdapter extends BaseListAdapter<Object> {

	private final String loadingText;
	private boolean error;

	public LoadingAdapter(Handler handler, AbsListView listView, String loadingText) {
		super(handler, listView);
		// A null loadingText falls back to a default loading text.
		this.loadingText = loadingText != null ? loadingText : "正在加载...";
	}

	public void showError() {
		error = true;
		// notifyDataSetChanged redraws the row so the failure text appears.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// No item stands behind the row, so every position returns null.
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.feed_list_loading, parent, false);
		((TextView) view.findViewById(R.id.loading_text)).setText(error ? "加载失败" : loadingText);
		return view;
	}

	@Override
	protected void recycleView(View view) {
	}
}
