/*
 * Adapts a list of ExamLib to item_lib rows, with one FragLibList$LibHolder per inflated row. It
 * keeps the holders of rows that are currently bound, so download updates can be routed by load
 * token to the right row without rebinding the whole list. It also patches its data list in place
 * when a library is reloaded from the database or removed.
 */
package com.renmeren.kaoba.afrag;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.dratera.lib.list.BaseListAdapter;
import com.dratera.lib.load.HttpDownloadInfo;
import com.dratera.lib.load.ZHLoadManager;

import java.util.ArrayList;
import java.util.List;

class FragLibList$LibListAdapter extends BaseListAdapter<ExamLib> {

    /**
     * Holders bound by getView and not yet recycled; refreshDownload scans only these.
     */
    private ArrayList<FragLibList$LibHolder> holders = new ArrayList<FragLibList$LibHolder>();
    /**
     * This is read only when a row is first inflated, so enableContextMenu affects only rows
     * created after it is called.
     */
    private boolean contextMenuEnabled = false;

    public FragLibList$LibListAdapter(Handler handler, AbsListView list) {
        super(handler, list);
    }

    public void enableContextMenu() {
        this.contextMenuEnabled = true;
    }

    /**
     * Finds the position whose lib_id matches, replaces that item with a fresh copy from the
     * library DAO, and redraws.
     */
    public void refreshLib(long lib_id) {
        List<ExamLib> list = getData();
        if (list != null) {
            int index = 0;
            for (ExamLib lib : list) {
                if (lib.lib_id == lib_id)
                    break;
                index++;
            }
            ExamLib lib = ExamDbHelper.getInstance().getLibDao().getLib(lib_id);
            this.setItem(index, lib);
            this.notifyDataSetChanged();
        }

    }

    /**
     * Removes the first item with a matching lib_id from the adapter's own data list and redraws.
     * A null data list does nothing.
     */
    public void removeLib(long lib_id) {
        List<ExamLib> list = getData();
        if (list == null) {
            return;
        }
        ExamLib lib = null;
        for (ExamLib l : list) {
            if (l.lib_id == lib_id) {
                lib = l;
                break;
            }
        }
        list.remove(lib);
        this.notifyDataSetChanged();
    }

    /**
     * Several holders can carry the same token. Each match is given the manager's current info for
     * that token.
     */
    public void refreshDownload(long loadToken) {
        for (FragLibList$LibHolder holder : this.holders) {
            if (holder.getLoadToken() == loadToken) {
                HttpDownloadInfo info = (HttpDownloadInfo) ZHLoadManager
                        .getInstance()
                        .getDownloadManager()
                        .getLoadInfo(loadToken);
                holder.updateDownloadState(info);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FragLibList$LibHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lib, null);
            holder = new FragLibList$LibHolder(convertView, this.contextMenuEnabled);
            convertView.setTag(holder);
        } else {
            holder = (FragLibList$LibHolder) convertView.getTag();
        }

        holder.bind(this.getItem(position));
        // A reused row returns the same holder from its tag, so this check keeps one entry per
        // holder.
        if (!holders.contains(holder)) {
            holders.add(holder);
        }

        return convertView;
    }

    @Override
    protected void recycleView(View itemView) {
        Object data = itemView.getTag();
        if (data instanceof FragLibList$LibHolder) {
            FragLibList$LibHolder holder = (FragLibList$LibHolder) data;
            holders.remove(holder);
            holder.recycle();
        }
    }

}
