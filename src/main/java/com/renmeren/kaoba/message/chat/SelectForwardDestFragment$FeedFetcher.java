/*
 * A DataFetcher that reloads the forward targets from the message feed table. The Uri and change
 * that triggered the reload are ignored, so every notification yields the full list again. The
 * results go to the listener given at construction.
 */
package com.renmeren.kaoba.message.chat;

import android.net.Uri;
import android.os.Handler;

import com.dratera.improtocol.data.IMMsgFeed;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.data.helper.IMChange;
import com.dratera.lib.data.DataFetcher;

import java.util.List;

/**
 * The forward targets: every conversation that is not hidden.
 */
class SelectForwardDestFragment$FeedFetcher extends DataFetcher<List<IMMsgFeed>, IMChange> {
    final SelectForwardDestFragment fragment;

    SelectForwardDestFragment$FeedFetcher(SelectForwardDestFragment fragment, Handler handler,
            DataFetcher.FetcherListener<List<IMMsgFeed>, IMChange> listener) {
        super(handler, listener);
        this.fragment = fragment;
    }

    @Override
    public List<IMMsgFeed> fetchData(Uri uri, IMChange change) {
        return DatabaseHelper.getHelper().getMsgFeedDao().getFeedsNotHidden();
    }
}
