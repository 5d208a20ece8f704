/*
 * Process-wide registry that maps URI patterns to integer codes with a UriMatcher and keeps a list
 * of weakly held observers per code. Registration either reuses the code whose pattern already
 * matches the new pattern or adds the pattern under the next free code. notifyObservers matches an
 * incoming URI and calls notifyChange on each live observer of that code. A second map, keyed by
 * observer hashCode, records the codes each observer joined so unregisterObserver can find its
 * lists. Emptied lists go back to a small pool for reuse. All public methods except getInstance
 * synchronize on the instance.
 */
package com.dratera.lib.data;

import android.content.UriMatcher;
import android.net.Uri;
import android.util.SparseArray;

import com.dratera.lib.util.MLog;
import com.dratera.lib.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * URI匹配类，用于注册订阅和通知订阅(注册和通知订阅都通过URL来完成)
 */
public class DataResolver {

    public static final String TAG = "DataResolver";
    /**
     * 最大回收池大小
     */
    private static final int MAX_POOL_SIZE = 5;
    /**
     * 默认的authority
     */
    public static String authority = "com.renmeren";

    /**
     * Created lazily by getInstance with a check, a lock on instanceLock, and a second check, so
     * two threads racing on first use still build one resolver.
     */
    private static DataResolver instance = null;
    private static final Object instanceLock = new Object();

    /**
     * 获取单例
     */
    public static DataResolver getInstance() {
        if (null == instance) {
            synchronized (instanceLock) {
                if (null == instance) {
                    instance = new DataResolver();

                    MLog.debug(TAG, "create resolver instance in thread " + Thread.currentThread().getId());
                }
            }
        }
        return instance;
    }

    /**
     * 存放匹配类
     */
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * 用于快速判断obsver所订阅的id
     */
    private final SparseArray<ArrayList<Integer>> codesByObserverHash = new SparseArray<ArrayList<Integer>>();

    /**
     * 用于存放注册在同一个id路径下的观察者
     */
    private final SparseArray<ArrayList<WeakReference<DataObserver>>> observersByCode = new
            SparseArray<ArrayList<WeakReference<DataObserver>>>();

    /**
     * 使用回收池处理里面的ArrayList对象
     */
    private final ArrayList<ArrayList<WeakReference<DataObserver>>> arrayPool = new ArrayList<ArrayList<WeakReference<DataObserver>>>(
            MAX_POOL_SIZE);

    /**
     * 下一个使用的id
     */
    private int nextCode = 1;

    /**
     * 通知observer执行函数
     *
     * @param uri  用于激活此次函数的uri，此uri必须匹配订阅的uri
     * @param data uri所订阅的数据，这个数据会被放到DataObserver里执行onChange函数
     */
    public synchronized void notifyObservers(Uri uri, Object data) {
        if (null == uri)
            return;

        // Without a matching pattern this yields UriMatcher.NO_MATCH and nothing is notified.
        int code = uriMatcher.match(uri);
        MLog.debug(TAG, "notify uri : " + uri.toString() + " :::: " + code);
        if (code != UriMatcher.NO_MATCH) {
            ArrayList<WeakReference<DataObserver>> observers = observersByCode
                    .get(code);
            if (null != observers) {
                // References whose observer has been collected are skipped here; they are only
                // pruned when some observer sharing the list unregisters.
                for (WeakReference<DataObserver> reference : observers) {
                    DataObserver observer = reference.get();
                    if (null != observer)
                        observer.notifyChange(uri, data);
                }
            }
        }
    }

    /**
     * 注册一个观察者，在使用此函数的时候必须保证DataResolver中authority已经被设定
     *
     * @param uri      订阅的uri
     * @param observer 订阅的观察者
     */
    public synchronized void registerObserver(String uri, DataObserver observer) {
        registerUriObserver(authority, uri, observer);
    }

    /**
     * 在指定的authority下注册一个观察者
     *
     * @param authorityName 使用的authority
     * @param uriName       匹配uri
     * @param observer      订阅的事件句柄
     */
    public synchronized void registerUriObserver(String authorityName,
                                                 String uriName, DataObserver observer) {
        // Returns without registering when StringUtil.isNullOrEmpty(uriName) is true or observer is null.
        if (StringUtil.isNullOrEmpty(uriName) || observer == null)
            return;

        // 将通配符替换为可匹配的字符，用来判断是否已注册过同样的uri
        Uri testUri = Uri.parse("content://" + authorityName + "/"
                + uriName.replaceAll("#", "1").replace("*", "m"));
        int code = uriMatcher.match(testUri);
        MLog.debug(TAG, "match result " + code + " " + testUri.toString());
        ArrayList<WeakReference<DataObserver>> observers;

        // New pattern: the list is stored under nextCode, the pattern is added under the same
        // code, and only then is the counter advanced.
        if (code == UriMatcher.NO_MATCH) {
            observers = obtainArray();
            observersByCode.put(nextCode, observers);

            uriMatcher.addURI(authorityName, uriName, nextCode);
            MLog.debug(TAG, "register observer : " + uriName + " ::: " + nextCode + " with authority " + authorityName);

            code = nextCode++;
        } else {
            MLog.debug(TAG, "register for old URI:::" + code + " in thread " + Thread.currentThread().getId());
            // The list may be gone because unregisterObserver removed it when it emptied; the
            // pattern stays in uriMatcher, so a fresh list is stored under the old code.
            observers = observersByCode.get(code);
            if (null == observers) {
                observers = obtainArray();
            }
            observersByCode.put(code, observers);
        }

        // Registering the same observer twice adds a second reference, so notifyChange then runs
        // twice per notice.
        observers.add(new WeakReference<DataObserver>(observer));

        // Observers are indexed by hashCode, so two observers with equal hash codes share one code
        // list.
        ArrayList<Integer> codes = codesByObserverHash.get(observer.hashCode());
        if (null == codes) {
            codes = new ArrayList<Integer>();
            codesByObserverHash.put(observer.hashCode(), codes);
        }
        codes.add(code);

    }

    /**
     * 根据订阅者的hashcode寻找这个订阅者所有的绑定id,然后去观察者里找到这个订阅者，最后从其中删除这个订阅者
     *
     * @param observer 需要删除的订阅者
     */
    public synchronized void unregisterObserver(DataObserver observer) {
        if (observer == null)
            return;

        // recycle() runs before any list is touched, even when this observer was never registered.
        observer.recycle();

        ArrayList<Integer> codes = codesByObserverHash.get(observer.hashCode());
        if (null != codes) {
            for (int code : codes) {
                ArrayList<WeakReference<DataObserver>> observers = observersByCode
                        .get(code, null);
                if (null != observers) {
                    // Removals are collected first and applied after the loop, since removing from
                    // an ArrayList while iterating it throws ConcurrentModificationException;
                    // cleared references are dropped along with the observer.
                    ArrayList<WeakReference<DataObserver>> removes = new ArrayList<WeakReference<DataObserver>>();
                    for (WeakReference<DataObserver> reference : observers) {
                        if (reference.get() == null
                                || reference.get() == observer) {
                            removes.add(reference);
                        }
                    }
                    for (WeakReference<DataObserver> reference : removes) {
                        observers.remove(reference);
                        MLog.debug(TAG, "remove observer in thread " + Thread.currentThread().getId());
                    }

                    // An emptied list is pooled and its code removed, so notices for that pattern
                    // reach nobody until someone registers again.
                    if (observers.size() < 1) {

                        recycleArray(observers);
                        observersByCode.remove(code);
                    }
                }

            }

            // Removing the hash entry lets a later registration of this observer start with a
            // fresh code list.
            codesByObserverHash.remove(observer.hashCode());
        }

    }

    /**
     * 将ArrayList回收至回收池中
     *
     * @param observers 需要回收的ArrayList
     */
    private void recycleArray(ArrayList<WeakReference<DataObserver>> observers) {
        MLog.debug(TAG, "recycle array in thread " + Thread.currentThread().getId());
        // Only empty lists reach here, so pooled lists need no clearing; at most five are kept and
        // the rest are left to the garbage collector.
        if (arrayPool.size() < MAX_POOL_SIZE) {
            arrayPool.add(observers);
        }
    }

    /**
     * 从回收池里获取一个list
     */
    private ArrayList<WeakReference<DataObserver>> obtainArray() {
        ArrayList<WeakReference<DataObserver>> observers;

        if (arrayPool.size() < 1) {
            MLog.debug(TAG, "create new array thread " + Thread.currentThread().getId());
            observers = new ArrayList<WeakReference<DataObserver>>();

        } else {
            MLog.debug(TAG, "reuse array thread " + Thread.currentThread().getId());
            observers = arrayPool.remove(0);
        }
        return observers;
    }

}
