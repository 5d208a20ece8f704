/*
 * Base class for observers that answer a data-change notice by fetching data off the notifying
 * thread. onChange hands the URI and raw change object to ThreadManager as a FetchTask. Subclasses
 * implement fetchData and may override convertToChangeData to turn the raw object into C. Nothing
 * arrives until register is called, and unRegister cancels queued work before leaving the
 * resolver.
 */
package com.dratera.lib.data;

import android.net.Uri;
import android.os.Handler;

import com.dratera.lib.async.ThreadManager;

import java.security.InvalidParameterException;

/**
 * 数据抓取类，初始必须提供一个用于监听数据改变以及通知结果的Handler
 */
public abstract class DataFetcher<T, C> extends DataObserver {

    /**
     * 抓取结果，在handler所在线程上回调
     */
    public interface FetcherListener<T, C> {
        void onDataChanged(DataFetcher<T, C> fetcher, Uri uri, T data);

        void onDataError(DataFetcher<T, C> fetcher, Uri uri, String errorMsg, int errorNo);
    }

    final Handler handler;
    FetcherListener<T, C> listener;


    private Uri uri;

    public DataFetcher(Handler handler, FetcherListener<T, C> listener) {
        this(handler, listener, -1L);
    }

    public DataFetcher(Handler handler, FetcherListener<T, C> listener,
                       long delayMillis) {
        // Java requires super(...) to come first, so the handler reaches DataObserver before the
        // null check below can reject it.
        super(handler, delayMillis);
        if (handler == null)
            throw new InvalidParameterException("handler cannot be null");
        this.handler = handler;

        this.listener = listener;
    }

    public void setFetcherListener(FetcherListener<T, C> listener) {
        this.listener = listener;
    }

    /**
     * 抓取数据
     *
     * @param uri        触发消息的url
     * @param changeData 改变的数据信息
     */
    public abstract T fetchData(Uri uri, C changeData);


    /**
     * 响应数据改变的动作
     */
    @Override
    public void onChange(Uri uri, Object data) {
        // The fetcher itself is passed last, the same value unRegister gives to cancelTasks, which
        // ties every task queued here to this instance.
        ThreadManager.getInstance().execute(new FetchTask<C>(this, uri, data),
                4, this);
    }

    /**
     * 注册观察者
     *
     * @param uri 注册的url
     */
    public void register(String uri) {
        // This tests the uri field, not the argument; a null argument is then silently ignored.
        if (this.uri != null)
            throw new InvalidParameterException("bad registered uri, cannot register again");

        if (uri != null)
            DataResolver.getInstance().registerObserver(uri, this);
    }

    /**
     * 取消注册
     */
    public void unRegister() {
        ThreadManager.getInstance().cancelTasks(this, true);
        DataResolver.getInstance().unregisterObserver(this);
    }

    /**
     * 将获取到的需要抓取数据的改变数据变换为抓取方法需要的类型
     */
    public C convertToChangeData(Object data) {
        // C is erased at run time, so this cast never fails here; a wrong object only throws
        // ClassCastException where the caller uses the result as its real type.
        @SuppressWarnings("unchecked")
        C change = (C) data;
        return change;
    }

}
