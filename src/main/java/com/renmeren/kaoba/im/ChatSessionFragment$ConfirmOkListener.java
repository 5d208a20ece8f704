/*
 * OK button handler for the fragment's confirmation dialog: it closes the dialog, then passes the
 * fragment's pendingAction to handleMenuAction.
 */
package com.renmeren.kaoba.im;

import android.content.DialogInterface;

class ChatSessionFragment$ConfirmOkListener implements DialogInterface.OnClickListener {

    final ChatSessionFragment fragment;

    ChatSessionFragment$ConfirmOkListener(ChatSessionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing first means the dialog is gone before the action runs, even if the action
        // opens another dialog or throws.
        dialog.dismiss();
        // Runs the action stored by showConfirmDialog, read at click time rather than when the
        // dialog was built.
        this.fragment.handleMenuAction(this.fragment.pendingAction);
    }
}
