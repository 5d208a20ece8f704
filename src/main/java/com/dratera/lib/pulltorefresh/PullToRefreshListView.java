/*
 * Pull-to-refresh container around a plain ListView. The list counts as at its top or bottom by
 * where its edge children sit against the list padding.
 */
package com.dratera.lib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// Gives the list the standard android.R.id.list id.
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		return atTop(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullUp() {
		return atBottom(getRefreshableView());
	}

	static boolean atTop(AbsListView list) {
		// An empty list counts as at its top, so pull-down still works with no data.
		if (list.getCount() == 0 || list.getChildCount() == 0) {
			return true;
		}
		// The first item must be visible with its top at or below the top padding.
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getListPaddingTop();
	}

	static boolean atBottom(AbsListView list) {
		int childCount = list.getChildCount();
		// An empty list never counts as at its bottom, so it offers no pull-up.
		if (list.getCount() == 0 || childCount == 0) {
			return false;
		}
		// The last item must be visible with its bottom at or above the bottom padding.
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(childCount - 1).getBottom() <= list.getHeight() - list.getListPaddingBottom();
	}
}
