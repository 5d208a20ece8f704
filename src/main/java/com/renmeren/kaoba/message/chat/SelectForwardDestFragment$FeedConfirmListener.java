/*
 * Handles the cancel and ok clicks of the confirm dialog shown for a conversation in the forward
 * list, telling them apart by view id.
 */
package com.renmeren.kaoba.message.chat;

import android.view.View;

import com.renmeren.kaoba.R;

import com.dratera.improtocol.data.IMMsgFeed;

/**
 * Same as the contacts dialog handler, but bound to a feed. Confirming goes through sendToFeed,
 * which reads the id and group flag from that feed.
 */
class SelectForwardDestFragment$FeedConfirmListener implements View.OnClickListener {
    final SelectForwardDestFragment fragment;
    /**
     * Holding the feed object means confirming sends to the conversation the dialog was built for,
     * even if the list is refetched meanwhile.
     */
    final IMMsgFeed feed;

    SelectForwardDestFragment$FeedConfirmListener(SelectForwardDestFragment fragment, IMMsgFeed feed) {
        this.fragment = fragment;
        this.feed = feed;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.common_dialog_cancel:
                this.fragment.confirmDialog.dismiss();
                return;
            case R.id.common_dialog_ok:
                this.fragment.confirmDialog.dismiss();
                // The dialog is dismissed first, then sendToFeed runs.
                this.fragment.sendToFeed(this.feed);

            default:
        }
    }
}
