/*
 * Cancel button of the dialog whose confirm button is ChatSessionFragment$SendCardConfirmListener.
 * It discards the fragment's pending groupVcard before closing.
 */
package com.renmeren.kaoba.im;

import android.content.DialogInterface;

class ChatSessionFragment$SendCardCancelListener implements DialogInterface.OnClickListener {

    final ChatSessionFragment fragment;

    ChatSessionFragment$SendCardCancelListener(ChatSessionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel clears groupVcard so that a later confirm cannot forward it.
        this.fragment.groupVcard = null;
        dialog.dismiss();
    }
}
