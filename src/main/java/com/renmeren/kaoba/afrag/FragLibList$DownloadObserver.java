/*
 * Redraws the rows of FragLibList that hold a download's load token whenever the download manager
 * reports a change for it.
 */
package com.renmeren.kaoba.afrag;

import android.net.Uri;
import android.os.Handler;

import com.dratera.lib.data.DataObserver;
import com.dratera.lib.load.ZHLoadManager;
import com.dratera.lib.util.MLog;

class FragLibList$DownloadObserver extends DataObserver {
    final FragLibList owner;

    FragLibList$DownloadObserver(FragLibList owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    /**
     * The last URI segment is parsed as a numeric load token, and rows holding that token redraw.
     * Assumes adapterToDisplay has already set libAdapter.
     */
    @Override
    public void onChange(Uri uri, Object arg) {
        // Non-download URIs are ignored before the last segment is parsed as a token.
        if (ZHLoadManager.getInstance().getDownloadManager().isDownloadUri(uri)) {
            long loadToken = Long.parseLong(uri.getLastPathSegment());
            owner.libAdapter.refreshDownload(loadToken);
            MLog.debug("liblist", "download update " + uri.toString());
        }
    }
}
