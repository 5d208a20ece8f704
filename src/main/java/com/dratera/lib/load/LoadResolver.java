package com.dratera.lib.load;

import android.net.Uri;

import com.dratera.lib.data.DataObserver;
import com.dratera.lib.data.DataResolver;

import java.util.HashMap;
import java.util.List;

/**
 * 一类上传/下载任务的管理者，任务状态改变时通知content://authority/事件/token上的观察者，
 * 数据是任务信息
 */
public class LoadResolver<T extends Load> extends DataResolver {

    public static final int EVENT_ADD = 1;
    public static final int EVENT_START = 2;
    public static final int EVENT_PROGRESS = 3;
    public static final int EVENT_PAUSE = 4;
    public static final int EVENT_FINISH = 5;
    public static final int EVENT_FAIL = 6;

    protected final String authority;
    private final Class<T> infoClass;
    private final HashMap<Long, T> infos = new HashMap<Long, T>();
    private LoadDbHelper.LoadDao<T> dao;

    public LoadResolver(String authority, Class<T> infoClass) {
        this.authority = authority;
        this.infoClass = infoClass;
    }

    /**
     * 观察一种事件(EVENT_*)
     */
    public void addObserver(DataObserver observer, int event) {
        // The pattern event/# matches any token for that event; for example, 3/# receives progress
        // for every task.
        registerUriObserver(authority, event + "/#", observer);
    }

    public boolean matchesStatus(Uri uri, int event) {
        List<String> segments = uri.getPathSegments();
        return authority.equals(uri.getAuthority()) && segments.size() == 2
                && segments.get(0).equals(String.valueOf(event));
    }

    public synchronized T getLoadInfo(long token) {
        T info = infos.get(token);
        // Tokens of 0 or less are never looked up in the database.
        if (info == null && token > 0) {
            info = dao().get(token);
            if (info != null) {
                // 上次运行中断的任务视为暂停
                if (info.status == Load.STATUS_LOADING || info.status == Load.STATUS_WAITING)
                    info.status = Load.STATUS_PAUSED;
                // Caching the record makes later calls return this same object, whose status the
                // download worker reads.
                infos.put(token, info);
            }
        }
        return info;
    }

    /**
     * 保存新任务，返回它的token
     */
    protected synchronized long add(T info) {
        dao().insert(info);
        infos.put(info.token, info);
        // Observers get EVENT_ADD only after the record has its token and is cached.
        notifyEvent(EVENT_ADD, info);
        return info.token;
    }

    protected void setStatus(T info, int status, int event) {
        info.status = status;
        // The record is saved before observers are notified, so anyone reloading it from the
        // database sees the new status.
        save(info);
        notifyEvent(event, info);
    }

    protected synchronized void save(T info) {
        dao().update(info);
    }

    protected void notifyEvent(int event, T info) {
        notifyObservers(Uri.parse("content://" + authority + "/" + event + "/" + info.token), info);
    }

    private synchronized LoadDbHelper.LoadDao<T> dao() {
        if (dao == null)
            dao = new LoadDbHelper.LoadDao<T>(LoadDbHelper.getInstance(), infoClass);
        return dao;
    }
}
