/*
 * Base list fragment that hands a host activity's OnFlingListener to the pull view. For lists
 * whose item class is GroupFeed, it keeps the shown rows in step with DataResolver events.
 * Observers are registered in onCreateView and removed in onDestroyView, so they live only while
 * the view exists. modifyObserver matches each uri with BlogUri: deletes remove the matching feed
 * from the adapter, while modify, comment and gold events redraw the list.
 */
package com.renmeren.kaoba.dto;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.renmeren.kaoba.dto.group.GroupFeed;
import com.renmeren.kaoba.dto.user.User;
import com.renmeren.kaoba.message.BlogUri;
import com.dratera.lib.data.DataObserver;
import com.dratera.lib.data.DataResolver;
import com.dratera.lib.frag.FragPullAbsList;
import com.dratera.lib.list.BaseListAdapter;
import com.dratera.lib.view.OnFlingListener;

import java.util.List;

public abstract class FragBaseList<K, D, V extends AbsListView> extends
		FragPullAbsList<K, D, V> {

	/**
	 * Stays null when the activity does not implement OnFlingListener, and null is then passed to
	 * setOnFlingListener.
	 */
	private OnFlingListener flingListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnFlingListener) {
			flingListener = (OnFlingListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Only GroupFeed lists register, and one observer receives all seven patterns.
		if (clsItem.equals(GroupFeed.class)) {
			DataResolver.getInstance().registerObserver("groupfeed/modify/#",
					modifyObserver);
			DataResolver.getInstance().registerObserver("groupfeed/delete/#",
					modifyObserver);
			DataResolver.getInstance().registerObserver(
					"squarefeed/modify/#", modifyObserver);
			DataResolver.getInstance().registerObserver(
					"squarefeed/delete/#", modifyObserver);
			DataResolver.getInstance().registerObserver(
					"groupfeed/#/comment/add/#", modifyObserver);
			DataResolver.getInstance().registerObserver(
					"groupfeed/#/comment/delete/#", modifyObserver);
			DataResolver.getInstance().registerObserver(
					"groupfeed/#/gold/add/#", modifyObserver);
		}
		pullView.setOnFlingListener(flingListener);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Runs for every list, including ones that registered nothing.
		DataResolver.getInstance().unregisterObserver(modifyObserver);
		DataResolver.getInstance().unregisterObserver(feedObserver);
		super.onDestroyView();
	}

	/**
	 * Reacts only to added GroupFeeds of type SRT_VIEWPOINT, resetting the pull without the
	 * empty-view loading state. Both branches of the empty check make the same call.
	 */
	private final DataObserver feedObserver = new DataObserver(
			this.handler) {

		@Override
		public void onChange(Uri uri, Object added) {
			if (added instanceof GroupFeed) {
				if (((GroupFeed) added).type == GroupFeed.SRT_VIEWPOINT) {
					if (absProxy.getAdapter().isEmpty()) {
						absProxy.resetPullWithNoEmptyViewLoading();
					} else {
						absProxy.resetPullWithNoEmptyViewLoading();
					}
				}
			}
		}
	};

	private final DataObserver modifyObserver = new DataObserver(this.handler) {

		@Override
		public void onChange(Uri uri, Object modified) {
			BaseListAdapter adapter = absProxy.getAdapter();

			// Every event is ignored until the adapter holds data.
			if (adapter.getData() != null) {
				switch (BlogUri.match(uri)) {
				case BlogUri.FEED_DELETE:
					if (modified instanceof Long) {
						Long id = (Long) modified;
						GroupFeed matched = null;
						// The whole list is scanned, so with duplicate ids the last match wins.
						// Example: for ids [5, 7, 5], deleting 5 passes the third row to
						// removeItem.
						for (GroupFeed feed : (List<GroupFeed>) adapter.getData()) {
							// longValue() compares numbers, since == on two Long objects would
							// compare references.
							if (feed.id == id.longValue()) {
								matched = feed;
							}
						}

						// 直接从数据源移除
						if (matched != null) {
							adapter.removeItem(matched);
						}
					}
					break; // 删除

				case 3:
					if (modified instanceof Long) {
					}
					break;

				case BlogUri.FEED_MODIFY:
					if (modified instanceof GroupFeed) {
						GroupFeed item = (GroupFeed) modified;
						for (GroupFeed groupFeed : (List<GroupFeed>) adapter.getData()) {
							// Redraws only when the changed feed is in this list.
							if (groupFeed.id == item.id) {
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
					break; // 修改
				case BlogUri.COMMENT_ADD:
					if (modified instanceof User) {
						// The second path segment is parsed as the feed id, and a non-numeric
						// segment throws NumberFormatException.
						long draftId = Long.parseLong(uri.getPathSegments().get(1));
						for (GroupFeed groupFeed : (List<GroupFeed>) adapter.getData()) {
							if (groupFeed.id == draftId) {
							}
						}
						// Redraws whether or not a row matched the id.
						adapter.notifyDataSetChanged();
					}
					break;
				case BlogUri.GOLD_ADD:
					if (modified instanceof Long) {
						long draftId = Long.parseLong(uri.getPathSegments().get(1));
						for (GroupFeed groupFeed : (List<GroupFeed>) adapter.getData()) {
							if (groupFeed.id == draftId) {
							}
						}
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}

		}
	};

}
