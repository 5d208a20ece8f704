/*
 * Builds the feed list with every friend feed collapsed into one entry: group feeds as fetched,
 * plus a synthetic feed with friend id -1.
 */
package com.renmeren.kaoba.im.msg;

import android.net.Uri;
import android.os.Handler;

import com.dratera.improtocol.data.IMMsgFeed;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.data.helper.IMChange;
import com.dratera.lib.data.DataFetcher;
import com.dratera.lib.data.DataFetcher.FetcherListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class MsgFeedListViewListener$MsgFeedFetcherList extends DataFetcher<List<IMMsgFeed>, IMChange>
		implements Serializable {
	private static final long serialVersionUID = 1L;

	public MsgFeedListViewListener$MsgFeedFetcherList(Handler handler,
			DataFetcher.FetcherListener<List<IMMsgFeed>, IMChange> fetcherListener) {
		super(handler, fetcherListener);
	}

	@Override
	public List<IMMsgFeed> fetchData(Uri uri, IMChange param) {

		List<IMMsgFeed> groupFeedList = DatabaseHelper.getHelper()
				.getMsgFeedDao().getGroupFeeds();
		List<IMMsgFeed> friendFeeds = DatabaseHelper.getHelper()
				.getMsgFeedDao().getUserFeedsSortByTime();
		// 如果没有私信，那么就不要显示私信的会话
		if (friendFeeds == null) {
			return groupFeedList;
		}
		int unreadCount = DatabaseHelper.getHelper().getMsgFeedDao()
				.getUserFeedUnReadCount();
		List<IMMsgFeed> feedList = new ArrayList<IMMsgFeed>();
		if (groupFeedList != null) {
			// Reuses the group list, so the merged entry is inserted into the list the DAO
			// returned.
			feedList = groupFeedList;
		}
		if (friendFeeds.size() > 0) {

			// The first element is taken as the newest, and its timestamp and msg id represent all
			// friend messages on the merged entry.
			IMMsgFeed firstFriendfeed = friendFeeds.get(0);

			IMMsgFeed mergedFeed = new IMMsgFeed();
			mergedFeed.setFrom_group(false);
			mergedFeed.setFriend_id(-1L);
			mergedFeed.setUnread_msg_count((long) unreadCount);
			mergedFeed.setTimestamp(firstFriendfeed.getTimestamp());
			mergedFeed.setMsg_id(firstFriendfeed.getMsg_id());
			int index = 0;

			// The merged entry is placed after pinned feeds and feeds newer than it, which assumes
			// group feeds are ordered pinned first, then newest first. Example: pinned(100), 300,
			// 200 with a merged timestamp of 250 gives index 2.
			for (IMMsgFeed feed : feedList) {
				if (feed.getTop_time() > 0
						|| feed.getTimestamp() > mergedFeed.getTimestamp()) {
					index++;
				} else {
					break;
				}
			}
			feedList.add(index, mergedFeed);
		}

		return feedList;
	}
}
