/*
 * Declares the three things a message feed fragment gets from outside: an adapter for IMMsgFeed
 * rows, a fetcher that yields feed lists and IMChange updates, and a hook that styles the list and
 * its Long-keyed pull-to-refresh proxy. Because the interface is Serializable, implementations
 * should hold only serializable state.
 */
package com.renmeren.kaoba.im.msg;

import android.content.Context;
import android.os.Handler;
import android.widget.AbsListView;

import com.dratera.improtocol.data.IMMsgFeed;
import com.dratera.improtocol.data.helper.IMChange;
import com.dratera.lib.data.DataFetcher;
import com.dratera.lib.list.BaseListFilterAdapter;
import com.dratera.lib.pulltorefresh.PullToRefreshProxy;

import java.io.Serializable;
import java.util.List;

/**
 * Supplies a FragMsgFeed with its adapter, its fetcher and its list styling. Kept in the
 * fragment's saved state.
 */
public interface FragMsgFeed$MsgFeedListener<V extends AbsListView> extends Serializable {

    BaseListFilterAdapter<IMMsgFeed> createAdapter(Context context, Handler handler, AbsListView internalView);

    void configAbsListView(PullToRefreshProxy<Long, V> pullProxy, V internalView);

    DataFetcher<List<IMMsgFeed>, IMChange> createFetcher(Handler handler);
}
