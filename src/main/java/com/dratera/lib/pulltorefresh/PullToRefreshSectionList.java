/*
 * Adapts PullToRefreshBase to an ExpandableSectionList. The list it builds becomes the refreshable
 * view. A pull down or pull up is allowed only when PullToRefreshListView's atTop or atBottom
 * check finds the list at that edge.
 */
package com.dratera.lib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshSectionList extends PullToRefreshBase<ExpandableSectionList> {

	public PullToRefreshSectionList(Context context) {
		super(context);
	}

	public PullToRefreshSectionList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableSectionList createRefreshableView(Context context, AttributeSet attrs) {
		ExpandableSectionList list = new ExpandableSectionList(context);
		// The list gets the framework id android.R.id.list, so it can be looked up by that id.
		list.setId(android.R.id.list);
		return list;
	}

	@Override
	protected boolean isReadyForPullDown() {
		return PullToRefreshListView.atTop(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullUp() {
		return PullToRefreshListView.atBottom(getRefreshableView());
	}
}
