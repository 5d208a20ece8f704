/*
 * Keeps the fragment's library list in step with database changes: each change URI it receives
 * through DataObserver becomes a refresh or a removal on owner.libAdapter.
 */
package com.renmeren.kaoba.afrag;

import android.net.Uri;
import android.os.Handler;

import com.dratera.lib.data.DataObserver;

class FragLibList$LibUriObserver extends DataObserver {
    final FragLibList owner;

    FragLibList$LibUriObserver(FragLibList owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    /**
     * Type 1 reloads the library whose id is the last URI segment from the database. Type 2 drops
     * it from the list. Other types are ignored.
     */
    @Override
    public void onChange(Uri uri, Object arg) {

        // UriMgr maps the URI to its registered type, or to -1 when no pattern matches, and -1
        // falls through both branches.
        int type = UriMgr.getInstance().getUriType(uri.toString());
        if (type == 1) {
            // Types 1 and 2 only match patterns ending in "#", which matches numeric segments, so
            // parseLong receives digits here.
            long id = Long.parseLong(uri.getLastPathSegment());
            owner.libAdapter.refreshLib(id);
        } else if (type == 2) {
            long id = Long.parseLong(uri.getLastPathSegment());
            owner.libAdapter.removeLib(id);
        }
    }
}
