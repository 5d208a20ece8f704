/*
 * Listens to both buttons of the fragment's confirmDialog and tells them apart by view id. It uses
 * the fragment's confirmDialog and returnSelectedDest directly, so that dialog must be set on the
 * fragment before any click arrives.
 */
package com.renmeren.kaoba.message.chat;

import android.view.View;

import com.renmeren.kaoba.R;

/**
 * Dialog handler for a destination picked from contacts. The id and group flag are fixed at
 * creation, so a later pick cannot change what this dialog sends.
 */
class SelectForwardDestFragment$ContactConfirmListener implements View.OnClickListener {
    final SelectForwardDestFragment fragment;
    final long destId;
    final boolean isGroup;

    SelectForwardDestFragment$ContactConfirmListener(SelectForwardDestFragment fragment, long destId, boolean isGroup) {
        this.fragment = fragment;
        this.destId = destId;
        this.isGroup = isGroup;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // The first id only dismisses. The second also returns the bound destination and
            // finishes the activity.
            case R.id.common_dialog_cancel:
                this.fragment.confirmDialog.dismiss();
                return;
            case R.id.common_dialog_ok:
                this.fragment.confirmDialog.dismiss();
                // The dialog is dismissed before the destination is returned, so it is gone before
                // the activity finishes.
                this.fragment.returnSelectedDest(this.destId, this.isGroup);

            default:
        }
    }
}
