/*
 * Shows the user's message feeds (conversations) in a pull-to-refresh list, loading rows from the
 * local database through a DataFetcher and refreshing them when observers report changes.
 * attachListener must run before the view is built, because the listener supplies the adapter, the
 * list styling and the fetcher that replaces the built-in one. onActivityCreated loads the first
 * data, adds the search bar and registers every observer, and onDetach unregisters them. A long
 * press stores the adapter index in selectedPosition, and the context menu built from that index
 * can pin, unpin or delete the feed.
 */
package com.renmeren.kaoba.im.msg;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.dto.IMFragPullAbsList;
import com.renmeren.kaoba.im.HomeMsgActivity;
import com.renmeren.kaoba.im.IMClient;
import com.renmeren.kaoba.message.chat.util.IMUIUtils;
import com.dratera.improtocol.data.IMGroup;
import com.dratera.improtocol.data.IMMsgFeed;
import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.data.helper.IMChange;
import com.dratera.lib.data.DataFetcher;
import com.dratera.lib.data.DataFetcher.FetcherListener;
import com.dratera.lib.data.DataObserver;
import com.dratera.lib.data.DataResolver;
import com.dratera.lib.bitmap.ImageWorkFactory;
import com.dratera.lib.image.FreeImageViewer;
import com.dratera.lib.list.BaseListAdapter;
import com.dratera.lib.list.BaseListFilterAdapter;
import com.dratera.lib.load.LoadResolver;
import com.dratera.lib.load.ZHLoadManager;
import com.dratera.lib.view.search.ZHSearchBar;

import java.util.List;
import java.util.Locale;

public class FragMsgFeed<V extends AbsListView> extends IMFragPullAbsList {
	private static final int MENU_DELETE = 0;
	private static final int MENU_TOP = 1;
	private static final int MENU_UNTOP = 2;
	private static final int MENU_CANCEL = 3;
	private static final String INK_LISTENER_KEY = "ink_listener";
	private static final String INK_CLS_VIEW_KEY = "ink_cls_view";
	private static final String INK_SHOW_SQUARE_KEY = "ink_show_square";

	/**
	 * Saved and restored across recreation, so it is passed to putSerializable and must be
	 * serializable.
	 */
	private FragMsgFeed$MsgFeedListener<V> listener;
	/**
	 * Adapter index written by MsgFeedLongClickListener before the context menu opens, and read by
	 * both context menu callbacks.
	 */
	int selectedPosition;
	private View topHeaderView;
	private View bottomHeaderView;
	private ZHSearchBar searchBar;
	private FreeImageViewer.Holder imageHolder;
	/**
	 * Package-private so the attachment observer and the search listener can refresh or filter the
	 * same adapter. It stays null until adapterToDisplay runs.
	 */
	BaseListFilterAdapter<IMMsgFeed> adapter = null;

	private boolean showSearchBar = true;

	/**
	 * Pushes each fetch result straight into the adapter and shows fetch errors as a toast keyed
	 * by the error number.
	 */
	private final DataFetcher.FetcherListener<List<IMMsgFeed>, IMChange> fetcherListener = new DataFetcher.FetcherListener<List<IMMsgFeed>, IMChange>() {

		@Override
		public void onDataChanged(DataFetcher<List<IMMsgFeed>, IMChange> fetcher, Uri uri, List<IMMsgFeed> data) {
			adapter.setData(data);
		}

		@Override
		public void onDataError(DataFetcher<List<IMMsgFeed>, IMChange> fetcher, Uri uri, String errorMsg, int errorNo) {
			com.renmeren.kaoba.uiutils.KBUIUtils.ShowErrorInToast(getActivity(), errorNo);
		}
	};

	/**
	 * Default fetcher of non-hidden feeds, used only until attachListener swaps in the listener's
	 * fetcher.
	 */
	private DataFetcher<List<IMMsgFeed>, IMChange> fetcher = new DataFetcher<List<IMMsgFeed>, IMChange>(
			handler, fetcherListener) {
		@Override
		public List<IMMsgFeed> fetchData(Uri uri, IMChange param) {
			return DatabaseHelper.getHelper()
					.getMsgFeedDao().getFeedsNotHidden();
		}
	};

	private final DataObserver attachmentObserver = new MsgFeedAttachmentObserver(
			this, handler);
	private DataObserver feedCountObserver;

	/**
	 * Takes the user id from the last URI segment, for example ".../42" gives 42. It drops the
	 * cached avatar of every one-to-one feed with that user, and redraws the list only if at least
	 * one row matched.
	 */
	DataObserver avatarObserver = new DataObserver(handler) {

		@Override
		public void onChange(Uri uri, Object param) {
			if (uri != null) {
				// Long.parseLong throws if the last segment is not numeric.
				long userId = Long.parseLong(uri.getLastPathSegment());
				boolean changes = false;
				int count = adapter.getCount();
				for (int i = 0; i < count; i++) {
					IMMsgFeed feed = adapter.getItem(i);
					if (feed != null && !feed.getFrom_group()) {
						IMUser user = feed.getUser();
						if (user != null && user.getUser_id() == userId) {
							changes = true;
							ImageWorkFactory.getImageWorker().removeCache(user.getAvatar_url());
						}
					}
				}
				if (changes) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	};


	@Override
	protected void onItemClick(Object item) {
		openFeed((IMMsgFeed) item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(INK_LISTENER_KEY)) {
				// The listener, flags and view class are restored from the Bundle, and
				// attachListener then rebuilds the fetcher, since the fetcher itself is never
				// saved.
				listener = (FragMsgFeed$MsgFeedListener<V>) savedInstanceState.get(INK_LISTENER_KEY);
				showSearchBar = savedInstanceState.getBoolean(INK_SHOW_SQUARE_KEY);
				clsView = (Class<V>)savedInstanceState.getSerializable(INK_CLS_VIEW_KEY);
				attachListener((Class<V>) clsView, listener);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(INK_LISTENER_KEY, listener);
		outState.putBoolean(INK_SHOW_SQUARE_KEY, showSearchBar);
		outState.putSerializable(INK_CLS_VIEW_KEY, clsView);
	}

	public void attachListener(Class<V> clsView, FragMsgFeed$MsgFeedListener<V> listener) {
		this.clsView = clsView;
		this.listener = listener;
		// Fetchers made by createFetcher carry a null listener, so fetcherListener is attached
		// here. Without it, fetched data would never reach the adapter.
		fetcher = listener.createFetcher(handler);
		fetcher.setFetcherListener(fetcherListener);
	}

	/**
	 * The flag is kept for initSearchBar. Views are touched only once the search bar exists.
	 */
	public void setHeaderVisible(boolean visibility) {
		showSearchBar = visibility;
		if (searchBar != null) {
			int visible = visibility ? View.VISIBLE : View.GONE;
			if (topHeaderView != null) {
				topHeaderView.setVisibility(visible);
				bottomHeaderView.setVisibility(visible);
			}
			searchBar.setVisibility(visible);
		}
	}

	@Override
	public void onDetach() {
		// Mirrors every registration made in onActivityCreated.
		fetcher.unRegister();
		DataResolver.getInstance().unregisterObserver(attachmentObserver);
		DataResolver.getInstance().unregisterObserver(avatarObserver);
		DataResolver.getInstance().unregisterObserver(feedCountObserver);
		ZHLoadManager.getInstance().getUploadManager().unregisterObserver(attachmentObserver);
		ZHLoadManager.getInstance().getDownloadManager().unregisterObserver(attachmentObserver);
		super.onDetach();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		AbsListView listView = absProxy.getAbsListView();
		listView.setLongClickable(true);
		listView.setOnItemLongClickListener(new MsgFeedLongClickListener(this,
				listView));
		listView.setOnCreateContextMenuListener(this);
		// The casts rely on clsView matching the listener's view type; for MsgFeedListViewListener
		// that type is ListView.
		listener.configAbsListView(pullProxy, (V) internalView);
		listView.setSelector(R.color.transparent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads the first rows synchronously on the calling thread. Later updates arrive through
		// the registered fetcher URIs.
		adapter.setData(fetcher.fetchData(null, null));

		initSearchBar();
		fetcher.register("msgfeeds");
		fetcher.register("msgfeed/#");
		// All these sources report an id as the last URI segment, which attachmentObserver matches
		// against attachment upload and download tokens.
		ZHLoadManager.getInstance().getUploadManager().addObserver(attachmentObserver, LoadResolver.EVENT_FAIL);
		ZHLoadManager.getInstance().getUploadManager().addObserver(attachmentObserver, LoadResolver.EVENT_FINISH);
		ZHLoadManager.getInstance().getDownloadManager().addObserver(attachmentObserver, LoadResolver.EVENT_FAIL);
		ZHLoadManager.getInstance().getDownloadManager().addObserver(attachmentObserver, LoadResolver.EVENT_FINISH);
		DataResolver.getInstance().registerUriObserver(
				"com.dratera.com", "upload/tcp/fail/#", attachmentObserver);
		DataResolver.getInstance().registerUriObserver(
				"com.dratera.com", "upload/tcp/finish/#", attachmentObserver);
		DataResolver.getInstance().registerObserver("avartal/#",
				avatarObserver);
		// The feed count event only forces a redraw, since the rows already hold their feed
		// objects.
		DataResolver.getInstance().registerObserver("event/feed_count", feedCountObserver = new DataObserver(handler) {
			
			@Override
			public void onChange(Uri uri, Object param) {
				absProxy.getAbsListView().postInvalidate();
			}
		});

	}

	@Override
	protected void resetPull() {
		pullProxy.reset();
	}

	/**
	 * Runs once from onActivityCreated. When showSearchBar is false, searchBar stays null, and
	 * setHeaderVisible and onPause then skip it.
	 */
	private void initSearchBar() {

		if (showSearchBar) {
			searchBar = new ZHSearchBar(getActivity());
			addHeaderView(searchBar);

			searchBar.setBGResource(R.drawable.search_drawable);
			searchBar.setSearchBarListener(new MsgFeedSearchListener(this));
		}
	}

	protected void openFeed(IMMsgFeed feed) {
		// friend id -1 marks the merged entry for all friend messages
		if (feed.getFriend_id().longValue() == -1L) {
			Intent intent = new Intent(getActivity(), HomeMsgActivity.class);
			intent.putExtra("fetcher_type", MsgFeedListViewListener.FETCHER_USER);
			intent.putExtra("title", "会话");
			getActivity().startActivity(intent);
		} else {
			// Every other feed, user or group, opens its chat screen directly.
			IMUIUtils.openChat(getActivity(), feed);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The title is the nickname or group name, or "好友消息" for the merged friend entry. It stays
		// empty when the user or group object is missing.
		menu.clear();
		IMMsgFeed feed = adapter.getItem(selectedPosition);
		String title = "";
		if (!feed.getFrom_group()) {
			if (feed.getFriend_id().longValue() == -1L) {
				title = "好友消息";
			} else {
				IMUser user = feed.getUser();
				if (null != user) {
					title = user.getNickname();
				}
			}
		} else {
			IMGroup group = feed.getGroup();
			if (null != group) {
				title = group.getGroup_name();
			}
		}
		// Only one of top and untop is offered, chosen by the feed's current pin state.
		if (feed.isTop()) {
			menu.add(0, MENU_UNTOP, 0, "取消置顶");
		} else {
			menu.add(0, MENU_TOP, 0, "置顶");
		}
		menu.setHeaderTitle(title);
		menu.add(0, MENU_DELETE, 0, "删除");
		menu.add(0, MENU_CANCEL, 0, getString(R.string.msg_chat_cancel));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Deleting the merged friend entry deletes the messages of every friend feed the query
		// returns (not hidden, not a group). Deleting a single feed removes that user or group
		// through IMClient. In both cases the row is then dropped from the adapter without waiting
		// for a refetch.
		case MENU_DELETE: {
			IMMsgFeed feed = adapter.getItem(selectedPosition);
			if (feed.getFriend_id().longValue() == -1L) {
				String sqlHiddenId = String.format(Locale.getDefault(),
						"SELECT %s FROM %s WHERE (%s = 0) AND (%s = 0) AND (%s != %d)",
						"friend_id", "msg_feed",
						"hidden", "from_group",
						"friend_id", Long.valueOf(7998392938210023413L));
				List<Long> msgIds = DatabaseHelper.getHelper().getMsgFeedDao()
						.getFeedIds(sqlHiddenId);
				if (null != msgIds && msgIds.size() > 0) {
					IMClient.deleteMessagesByIds(msgIds);
				}
			} else if (!feed.getFrom_group()) {
				IMClient.removeUser(feed.getFriend_id().longValue());
			} else {
				IMClient.removeGroup(feed.getFriend_id().longValue());
			}
			adapter.removeItem(feed);
			break;
		}
		case MENU_TOP: {
			IMMsgFeed feed = adapter.getItem(selectedPosition);
			feed.top();
			break;
		}
		case MENU_UNTOP: {
			IMMsgFeed feed = adapter.getItem(selectedPosition);
			feed.unTop();
			break;
		}
		}

		// Every item id, including MENU_CANCEL, which does nothing, reports the selection as
		// handled.
		return true;
	}

	@Override
	protected BaseListAdapter<IMMsgFeed> adapterToDisplay(AbsListView view) {
		// The adapter field is set here, so the listener must already be attached when this runs.
		adapter = listener.createAdapter(getActivity(), handler, view);
		return adapter;

	}

	@Override
	public void onPause() {
		if (null != searchBar) {
			// Closes the keyboard so it does not stay open over the next screen.
			searchBar.hideSoftInput();
		}
		super.onPause();
	}

}
