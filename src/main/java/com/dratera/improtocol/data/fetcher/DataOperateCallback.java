/*
 * Adapts the fetcher's two callbacks to onSuccess and onFailure, dropping the fetcher and the uri.
 * An error keeps only its message: errorNo is discarded and the Failure gets null as its second
 * argument.
 */
package com.dratera.improtocol.data.fetcher;

import android.net.Uri;

import com.dratera.improtocol.data.Data;
import com.dratera.lib.async.Failure;
import com.dratera.lib.data.DataFetcher;

/**
 * A fetcher listener that only wants the fetched object or the failure.
 */
public abstract class DataOperateCallback<T extends Data, C> implements DataFetcher.FetcherListener<T, C> {

    public abstract void onSuccess(Data data);

    public abstract void onFailure(Failure failure);

    @Override
    public void onDataChanged(DataFetcher<T, C> fetcher, Uri uri, T data) {
        onSuccess(data);
    }

    @Override
    public void onDataError(DataFetcher<T, C> fetcher, Uri uri, String errorMsg, int errorNo) {
        onFailure(new Failure(errorMsg, null));
    }
}
