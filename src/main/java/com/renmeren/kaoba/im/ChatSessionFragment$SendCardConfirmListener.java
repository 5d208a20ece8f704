/*
 * Confirm button of the dialog whose cancel button is ChatSessionFragment$SendCardCancelListener.
 * The work itself lives in the fragment's performPendingAction.
 */
package com.renmeren.kaoba.im;

import android.content.DialogInterface;

class ChatSessionFragment$SendCardConfirmListener implements DialogInterface.OnClickListener {

    final ChatSessionFragment fragment;

    ChatSessionFragment$SendCardConfirmListener(ChatSessionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Confirm closes the dialog, then runs the send chosen by requestFrom.
        dialog.dismiss();
        this.fragment.performPendingAction();
    }
}
