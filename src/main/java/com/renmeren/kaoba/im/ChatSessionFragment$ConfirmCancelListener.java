/*
 * Cancel button handler for the fragment's confirmation dialog. Unlike
 * ChatSessionFragment$ConfirmOkListener, it never reads the fragment it holds.
 */
package com.renmeren.kaoba.im;

import android.content.DialogInterface;

class ChatSessionFragment$ConfirmCancelListener implements DialogInterface.OnClickListener {

    final ChatSessionFragment fragment;

    ChatSessionFragment$ConfirmCancelListener(ChatSessionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel only closes the dialog; pendingAction stays until the next showConfirmDialog.
        dialog.dismiss();
    }
}
