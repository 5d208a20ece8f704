package com.renmeren.kaoba.im.msg;

import android.text.TextUtils;

import com.dratera.lib.view.search.ZHSearchListener;

import java.util.List;

/**
 * Only local filtering is implemented. The other callbacks do nothing, and both search methods
 * return null.
 */
class MsgFeedSearchListener implements ZHSearchListener {
	final FragMsgFeed feedFragment;

	MsgFeedSearchListener(FragMsgFeed fragMsgFeed) {
		feedFragment = fragMsgFeed;
	}

	@Override
	public void onCategoryChanged(String keyword, String category) {

	}

	@Override
	public void onItemLongClicked(Object item) {

	}

	@Override
	public void onItemClicked(Object item) {

	}

	/**
	 * Filtering runs on the fragment handler. The trimmed constraint, not the keyword, is the
	 * filter text, and an empty constraint clears the filter.
	 */
	@Override
	public List<?> search(String keyword, final String constraint) {
		feedFragment.handler.post(new Runnable() {

			@Override
			public void run() {
				if (TextUtils.isEmpty(constraint)) {
					feedFragment.adapter.clearFilter();
				} else {
					feedFragment.adapter.filter(constraint);
				}
			}
		});

		return null;
	}

	/**
	 * Cancelling the search only clears the current filter.
	 */
	@Override
	public List<?> onSearchCancelled(String keyword) {
		feedFragment.handler.post(new Runnable() {
			@Override
			public void run() {
				feedFragment.adapter.clearFilter();
			}
		});

		return null;
	}

	@Override
	public void onSearchSubmitted(String keyword, String category) {

	}

	@Override
	public String getHint() {
		return null;
	}

	@Override
	public CharSequence getItemTitle(Object item) {
		return null;
	}

	@Override
	public CharSequence getItemSubtitle(Object item) {
		return null;
	}

	@Override
	public void onKeywordChanged(String keyword) {

	}

}
