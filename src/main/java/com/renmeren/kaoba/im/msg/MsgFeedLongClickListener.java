/*
 * Turns a long press on a feed row into a context menu. It first converts the list position into
 * an adapter index stored on the fragment, which the menu callbacks then read.
 */
package com.renmeren.kaoba.im.msg;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

class MsgFeedLongClickListener implements AdapterView.OnItemLongClickListener {

	final FragMsgFeed feedFragment;
	final AbsListView listView;

	MsgFeedLongClickListener(FragMsgFeed feedFragment,
			AbsListView listView) {
		this.feedFragment = feedFragment;
		this.listView = listView;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// list views carry a header row, grid views do not
		if (feedFragment.internalView instanceof GridView) {
			feedFragment.selectedPosition = position;
		} else {
			// For example, a long press on list position 3 gives adapter index 2.
			feedFragment.selectedPosition = position - 1;
		}
		listView.showContextMenu();
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

}
