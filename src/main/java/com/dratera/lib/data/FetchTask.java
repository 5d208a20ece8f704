/*
 * Runs a fetcher's fetchData on whatever thread executes this task and reports back through the
 * fetcher's handler. run first converts the stored data with convertToChangeData, then posts
 * either onDataChanged with the result or onDataError with the exception message. The listener is
 * read only when the posted runnable runs, so a listener cleared in between receives nothing.
 */
package com.dratera.lib.data;

import android.net.Uri;

/**
 * 在线程池中执行DataFetcher.fetchData，结果投递到抓取类的handler上交给监听者
 */
class FetchTask<C> implements Runnable {

    private final DataFetcher<Object, C> fetcher;
    private final Uri uri;
    private final Object data;

    @SuppressWarnings("unchecked")
    FetchTask(DataFetcher<?, C> fetcher, Uri uri, Object data) {
        this.fetcher = (DataFetcher<Object, C>) fetcher;
        this.uri = uri;
        this.data = data;
    }

    @Override
    public void run() {
        Object result;
        try {
            // Only RuntimeException is caught. String.valueOf turns a null message into the text
            // "null", and the error code is always -1.
            result = fetcher.fetchData(uri, fetcher.convertToChangeData(data));
        } catch (final RuntimeException e) {
            fetcher.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (fetcher.listener != null)
                        fetcher.listener.onDataError(fetcher, uri, String.valueOf(e.getMessage()), -1);
                }
            });
            return;
        }
        final Object fetched = result;
        fetcher.handler.post(new Runnable() {
            @Override
            public void run() {
                if (fetcher.listener != null)
                    fetcher.listener.onDataChanged(fetcher, uri, fetched);
            }
        });
    }
}
