/*
 * Detail screen of one group feed. A list header holds the feed and a tab bar, and the single list
 * switches between a comment adapter and a praise adapter. loadFeed fills the header, praise
 * button and tab titles, while each adapter pages with its own cursor kept in cursors. Every
 * change goes through ChangeCallback, which reloads the touched list and the feed, then notifies
 * PostFeedMgr and DataResolver observers. Deleting the feed notifies both and closes the screen.
 */
package com.renmeren.kaoba.activity.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.afrag.PreferenceUtil;
import com.renmeren.kaoba.datacache.PostFeedMgr;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.dto.group.GroupComment;
import com.renmeren.kaoba.dto.group.GroupFeed;
import com.renmeren.kaoba.dto.group.GroupGood;
import com.renmeren.kaoba.engine.KBEngineFactory;
import com.renmeren.kaoba.message.BlogUri;
import com.dratera.lib.async.Failure;
import com.dratera.lib.data.DataResolver;
import com.dratera.lib.list.BaseListAdapter;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.tabpage.TabBarView;
import com.dratera.lib.tabpage.ZHTabInfo;
import com.dratera.lib.task.TaskCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One feed of the community tab with its comments and praises as two tabs; the user comments,
 * praises or withdraws the praise, deletes their own comments and, for their own feed, the feed.
 */
public class GroupFeedDetailActivity extends FeedDetailActivity {

	public static final String EXTRA_FEED_ID = "feed_id";

	private long feedId;
	private GroupFeed feed;
	private View header;
	private CommentAdapter commentAdapter;
	private PraiseAdapter praiseAdapter;
	/**
	 * Holds the next-page cursor for each adapter, taken from each page's maxId. A missing entry
	 * means the next request asks for the first page.
	 */
	private final HashMap<BaseListAdapter<?>, String> cursors = new HashMap<BaseListAdapter<?>, String>();

	public static void start(Context context, long feedId, boolean fromTab) {
		Intent i = new Intent(context, GroupFeedDetailActivity.class);
		i.putExtra(EXTRA_FEED_ID, feedId);
		i.putExtra(EXTRA_SHOW_FROM_TAB, fromTab);
		context.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// feedId is set before super.onCreate, so it is ready for any overridden hook the base
		// class calls during creation.
		feedId = getIntent().getLongExtra(EXTRA_FEED_ID, -1);
		super.onCreate(savedInstanceState);
		setTitle("详情");
		sendButton.setOnClickListener(this);
		// header is assigned only in getHeaderView, which the base class calls during
		// super.onCreate. Calling it before that point would throw a NullPointerException.
		header.findViewById(R.id.praise_btn).setOnClickListener(this);
		header.findViewById(R.id.delete_btn).setOnClickListener(this);

		ArrayList<ZHTabInfo> tabs = new ArrayList<ZHTabInfo>();
		// This order fixes the tab indexes used by setTabTitle: 0 is comments and 1 is praises.
		tabs.add(new ZHTabInfo("评论", 1, 0, commentAdapter));
		tabs.add(new ZHTabInfo("赞", 2, 0, praiseAdapter));
		setTabs(tabs);
		selectTab(0);
		// The feed loads separately from the lists. Until it arrives, feed is null and the praise
		// button does nothing.
		loadFeed();
	}

	@Override
	protected View getHeaderView() {
		header = getLayoutInflater().inflate(R.layout.groupfeed_detail_header, null);
		tabBar = (TabBarView) header.findViewById(R.id.tab_bar);
		return header;
	}

	@Override
	protected ArrayList<BaseListAdapter<?>> createAdapters(AbsListView listView) {
		commentAdapter = new CommentAdapter(listView);
		praiseAdapter = new PraiseAdapter(listView);
		ArrayList<BaseListAdapter<?>> adapters = new ArrayList<BaseListAdapter<?>>();
		adapters.add(commentAdapter);
		adapters.add(praiseAdapter);
		return adapters;
	}

	private void loadFeed() {
		KBEngineFactory.getFindApi().getFeedDetail(this, feedId, new TaskCallback<GroupFeed, Failure, Object>() {
			@Override
			public void onSuccess(GroupFeed result) {
				feed = result;
				FeedAdapter.bind(header, feed);
				((Button) header.findViewById(R.id.praise_btn)).setText(feed.isPraised ? "取消赞" : "赞");
				// The delete button shows only when the feed's author is the current user. Tab
				// titles carry the counts; for example, a commentCount of 3 gives "评论 3".
				header.findViewById(R.id.delete_btn).setVisibility(
						feed.userId == PreferenceUtil.getUserId() ? View.VISIBLE : View.GONE);
				setTabTitle(0, "评论 " + feed.commentCount);
				setTabTitle(1, "赞 " + feed.praiseCount);
			}

			@Override
			public void onFailure(Failure failure) {
				showFailure(failure);
			}
		});
	}

	@Override
	protected void onAdapterActivated(BaseListAdapter<?> adapter) {
		// Removing the cursor makes an activated tab always start from its first page, for example
		// after a reload.
		cursors.remove(adapter);
		requestPage(null, adapter);
	}

	@Override
	protected void requestPage(String url, final BaseListAdapter<?> adapter) {
		// An explicit url overrides the stored cursor, and if both are null the first page is
		// requested. An adapter other than the two known ones gets no request.
		String cursor = url != null ? url : cursors.get(adapter);
		if (adapter == commentAdapter) {
			KBEngineFactory.getFindApi().getFeedComments(this, feedId, cursor, new PageCallback<GroupComment>(adapter));
		} else if (adapter == praiseAdapter) {
			KBEngineFactory.getFindApi().getFeedPraises(this, feedId, cursor, new PageCallback<GroupGood>(adapter));
		}
	}

	private void reload(BaseListAdapter<?> adapter) {
		// Clearing the data first removes the old rows until the new first page arrives.
		adapter.setData(null);
		// a tab not opened yet loads its first page when it opens
		if (adapterHolders.get(adapter).activated) {
			onAdapterActivated(adapter);
		}
		// The feed is fetched again so the header counts, praise label and tab titles match the
		// change.
		loadFeed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_btn:
			// The comment text is sent as typed. The input is cleared only after the server
			// accepts it, so a failed send keeps the text.
			KBEngineFactory.getFindApi().postFeedComment(this, feedId, commentInput.getText().toString(), 0,
					new ChangeCallback(commentAdapter) {
						@Override
						public void onSuccess(Object result) {
							commentInput.setText("");
							super.onSuccess(result);
						}
					});
			break;
		case R.id.praise_btn:
			// feed is null until loadFeed succeeds, so the button is ignored rather than guessing
			// the praise state.
			if (feed == null) {
				break;
			}
			// The current praise state picks the call. The fresh feed fetched through
			// ChangeCallback then updates the button label.
			if (feed.isPraised) {
				KBEngineFactory.getFindApi().unpraiseFeed(this, feedId, new ChangeCallback(praiseAdapter));
			} else {
				KBEngineFactory.getFindApi().praiseFeed(this, feedId, new ChangeCallback(praiseAdapter));
			}
			break;
		case R.id.delete_btn:
			KBEngineFactory.getFindApi().deleteFeed(this, feedId, new TaskCallback<Object, Failure, Object>() {
				@Override
				public void onSuccess(Object result) {
					// Before finishing, both observer channels are told: PostFeedMgr with
					// EVENT_CHANGED and no feed, and DataResolver on the delete URI with the id.
					PostFeedMgr.getInstance().notifyFeed(PostFeedMgr.EVENT_CHANGED, feedId, null);
					DataResolver.getInstance().notifyObservers(BlogUri.feedDeleteUri(feedId), Long.valueOf(feedId));
					finish();
				}

				@Override
				public void onFailure(Failure failure) {
					showFailure(failure);
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		GroupComment comment = commentAt(menuInfo);
		// Only the user's own comments get the delete item, and only while the comments tab is
		// current.
		if (comment != null && comment.userId == PreferenceUtil.getUserId()) {
			menu.add(0, 1, 0, "删除评论");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		GroupComment comment = commentAt(item.getMenuInfo());
		if (comment == null) {
			return false;
		}
		// At most one item is ever added, so any selection here means delete. The comment is
		// looked up again from the item's menu info.
		KBEngineFactory.getFindApi().deleteFeedComment(this, comment.id, feedId, new ChangeCallback(commentAdapter));
		return true;
	}

	private GroupComment commentAt(ContextMenu.ContextMenuInfo menuInfo) {
		// Returns null unless the comment tab is current and the menu comes from an AdapterView.
		if (currentAdapter != commentAdapter || !(menuInfo instanceof AdapterView.AdapterContextMenuInfo)) {
			return null;
		}
		// The menu position counts the list's header rows, so they are subtracted. Example: with
		// one header, list position 1 is comment 0.
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position
				- ((ListView) contentView).getHeaderViewsCount();
		return commentAdapter.getItem(position);
	}

	/**
	 * After a change the feed's counts and the touched list are loaded again, and the feed list
	 * is told.
	 */
	private class ChangeCallback extends TaskCallback<Object, Failure, Object> {
		/**
		 * The list to reload after the change: the praise list for praise changes, the comment
		 * list for comment changes.
		 */
		private final BaseListAdapter<?> adapter;

		ChangeCallback(BaseListAdapter<?> adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onSuccess(Object result) {
			reload(adapter);
			// Observers get the feed object held at this moment. The one that loadFeed fetches
			// replaces it only when its reply arrives.
			PostFeedMgr.getInstance().notifyFeed(PostFeedMgr.EVENT_CHANGED, feedId, feed);
			DataResolver.getInstance().notifyObservers(BlogUri.feedModifyUri(feedId), feed);
		}

		@Override
		public void onFailure(Failure failure) {
			showFailure(failure);
		}
	}

	/**
	 * On success, stores the page's maxId as the adapter's next cursor, then hands the page to the
	 * base class. A null page keeps the previous cursor.
	 */
	private class PageCallback<T> extends TaskCallback<KBPageData<String, T>, Failure, Object> {
		private final BaseListAdapter<?> adapter;

		PageCallback(BaseListAdapter<?> adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onSuccess(KBPageData<String, T> page) {
			if (page != null) {
				cursors.put(adapter, page.maxId);
			}
			onLoadSuccess(adapter, page);
		}

		@Override
		public void onFailure(Failure failure) {
			onLoadFailed(adapter, failure);
		}
	}

	/**
	 * Comment rows show the commenter's nickname and the text. The base is built with a null
	 * handler.
	 */
	static class CommentAdapter extends BaseListAdapter<GroupComment> {
		CommentAdapter(AbsListView listView) {
			super(null, listView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: inflater.inflate(R.layout.group_share_comment_item, parent, false);
			GroupComment comment = getItem(position);
			((TextView) view.findViewById(R.id.comment_nickname)).setText(comment.nickname);
			((TextView) view.findViewById(R.id.comment_content)).setText(comment.content);
			return view;
		}

		@Override
		protected void recycleView(View view) {
		}
	}

	/**
	 * Praise rows reuse the comment item layout, showing the nickname and a fixed text.
	 */
	static class PraiseAdapter extends BaseListAdapter<GroupGood> {
		PraiseAdapter(AbsListView listView) {
			super(null, listView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: inflater.inflate(R.layout.group_share_comment_item, parent, false);
			((TextView) view.findViewById(R.id.comment_nickname)).setText(getItem(position).nickname);
			((TextView) view.findViewById(R.id.comment_content)).setText("赞了");
			return view;
		}

		@Override
		protected void recycleView(View view) {
		}
	}
}
