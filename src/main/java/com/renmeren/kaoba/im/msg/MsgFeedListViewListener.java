/*
 * Supplies the ListView-specific parts that FragMsgFeed asks its listener for. The adapter comes
 * from an injected AdapterCreator, divider and background styling come from application resources,
 * and a fetcher is chosen by the type code given at construction. Each fetcher is created with a
 * null FetcherListener, so FragMsgFeed attaches its own after createFetcher returns.
 */
package com.renmeren.kaoba.im.msg;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renmeren.kaoba.R;
import com.dratera.improtocol.data.IMMsgFeed;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.data.helper.IMChange;
import com.dratera.lib.StaticWrapper;
import com.dratera.lib.data.DataFetcher;
import com.dratera.lib.list.BaseListFilterAdapter;
import com.dratera.lib.pulltorefresh.PullToRefreshProxy;

import java.util.List;

public class MsgFeedListViewListener implements FragMsgFeed$MsgFeedListener<ListView> {

	private static final long serialVersionUID = 1L;

	/**
	 * One of the FETCHER_* codes. It is fixed for the life of the listener and only consulted in
	 * createFetcher.
	 */
	private final int type;

	AdapterCreator mAdapterCreator = null;

	public MsgFeedListViewListener(int type, AdapterCreator creator) {
		this.type = type;
		mAdapterCreator = creator;
	}

	public static final int FETCHER_ALL = 0;
	public static final int FETCHER_USER = 1;
	public static final int FETCHER_SYS = 2;
	public static final int FETCHER_GROUP = 3;

	@Override
	public BaseListFilterAdapter<IMMsgFeed> createAdapter(Context context,
			Handler handler, AbsListView internalView) {
		return mAdapterCreator.getAdapter(context, handler,
				internalView);
	}

	@Override
	public void configAbsListView(
			final PullToRefreshProxy<Long, ListView> pullToRefreshListView,
			ListView listView) {

		// Resources come from the application context, so styling does not depend on the list
		// view's own context.
		Drawable divider = StaticWrapper.appContext.getResources().getDrawable(
				R.drawable.generic_divider);
		listView.setDivider(divider);
		listView.setDividerHeight(StaticWrapper.appContext.getResources()
				.getDimensionPixelOffset(R.dimen.divider_height));
		pullToRefreshListView.setBackgroundColor(StaticWrapper.appContext.getResources().getColor(
				R.color.divider_color));
	}

	@Override
	public DataFetcher<List<IMMsgFeed>, IMChange> createFetcher(Handler handler) {
		DataFetcher<List<IMMsgFeed>, IMChange> fetcher = null;
		switch (type) {
		// Taken for FETCHER_ALL and for any value not listed below: all feeds not hidden.
		default:
			fetcher = new DataFetcher<List<IMMsgFeed>, IMChange>(handler, null) {
				@Override
				public List<IMMsgFeed> fetchData(Uri uri, IMChange param) {

					return DatabaseHelper.getHelper()
							.getMsgFeedDao().getFeedsNotHidden();
				}
			};
			break;

		// Groups plus a single merged friend entry, as built by
		// MsgFeedListViewListener$MsgFeedFetcherList.
		case FETCHER_GROUP:
			fetcher = new MsgFeedListViewListener$MsgFeedFetcherList(handler, null);
			break;

		case FETCHER_SYS:
			fetcher = new DataFetcher<List<IMMsgFeed>, IMChange>(handler, null) {

				@Override
				public List<IMMsgFeed> fetchData(Uri uri, IMChange param) {

					return DatabaseHelper.getHelper()
							.getMsgFeedDao().getSysFeeds();
				}
			};
			break;

		case FETCHER_USER:
			fetcher = new DataFetcher<List<IMMsgFeed>, IMChange>(handler, null) {

				@Override
				public List<IMMsgFeed> fetchData(Uri uri, IMChange param) {

					return DatabaseHelper.getHelper()
							.getMsgFeedDao().getUserFeedsSortByTime();
				}
			};
			break;
		}
		return fetcher;
	}
}
