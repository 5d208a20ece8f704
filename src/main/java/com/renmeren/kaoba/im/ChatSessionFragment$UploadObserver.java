/*
 * Watches upload-progress notifications for the chat list, on the handler given at construction.
 * The URI's last segment is parsed as a long and matched against the upload token of every loaded
 * message's attachment. Matches refresh their status, and the adapter redraws once.
 */
package com.renmeren.kaoba.im;

import android.net.Uri;
import android.os.Handler;

import com.dratera.improtocol.data.IMAttachment;
import com.dratera.improtocol.data.IMMessage;
import com.dratera.lib.data.DataObserver;

/**
 * Upload progress: the URI ends in an upload token; the message whose attachment has it reloads
 * its state and the list is redrawn.
 */
class ChatSessionFragment$UploadObserver extends DataObserver {

    final ChatSessionFragment fragment;

    ChatSessionFragment$UploadObserver(ChatSessionFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(Uri uri, Object obj) {
        if (this.fragment.adapter == null || uri == null) {
            return;
        }
        // A last segment that is missing or not a number throws NumberFormatException, which ends
        // the call with no change.
        long token;
        try {
            token = Long.parseLong(uri.getLastPathSegment());
        } catch (NumberFormatException e) {
            return;
        }
        boolean changed = false;
        for (IMMessage msg : this.fragment.adapter.getMessages()) {
            IMAttachment att = msg.getAttachMent();
            // Several messages may share a token; the loop does not stop at the first, so all of
            // them are refreshed.
            if (att != null && att.getUpload_token() != null && att.getUpload_token() == token) {
                msg.refreshStatus();
                changed = true;
            }
        }
        if (changed) {
            this.fragment.adapter.notifyDataSetChanged();
        }
    }
}
