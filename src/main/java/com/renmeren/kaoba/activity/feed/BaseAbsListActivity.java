/*
 * Adds an optional header and the subclass's adapter to the ListView of a pull-to-refresh screen.
 */
package com.renmeren.kaoba.activity.feed;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renmeren.kaoba.dialog.DialogUtil;
import com.dratera.lib.async.Failure;
import com.dratera.lib.list.BaseListAdapter;

/**
 * A pull-to-refresh ListView screen: the subclass gives the adapter and an optional header row.
 */
public abstract class BaseAbsListActivity extends BasePullRefreshActivity<Object, ListView> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The header must be added before setAdapter, because older Android versions throw when
		// addHeaderView follows it. getHeaderView runs during onCreate, so subclasses can set
		// their own fields in it.
		View header = getHeaderView();
		if (header != null) {
			contentView.addHeaderView(header);
		}
		contentView.setAdapter(createListAdapter(contentView));
	}

	public abstract BaseListAdapter<Object> createListAdapter(AbsListView listView);

	protected View getHeaderView() {
		return null;
	}

	protected void showFailure(Failure failure) {
		DialogUtil.showFailureToast(this, failure);
	}
}
