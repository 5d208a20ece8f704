/*
 * Receives the feed lists produced by the FeedFetcher.
 */
package com.renmeren.kaoba.message.chat;

import android.net.Uri;

import com.dratera.improtocol.data.IMMsgFeed;
import com.dratera.improtocol.data.helper.IMChange;
import com.dratera.lib.data.DataFetcher;

import java.util.List;

/**
 * Puts each refetched feed list into the fragment's adapter.
 */
class SelectForwardDestFragment$FeedsChangedListener implements DataFetcher.FetcherListener<List<IMMsgFeed>, IMChange> {
    final SelectForwardDestFragment fragment;

    SelectForwardDestFragment$FeedsChangedListener(SelectForwardDestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataChanged(DataFetcher<List<IMMsgFeed>, IMChange> fetcher, Uri uri, List<IMMsgFeed> data) {
        // A list that arrives while the adapter is null is dropped, not kept for later.
        if (this.fragment.adapter != null) {
            this.fragment.adapter.setData(data);
        }
    }

    @Override
    public void onDataError(DataFetcher<List<IMMsgFeed>, IMChange> fetcher, Uri uri, String errorMsg, int errorNo) {
    }
}
