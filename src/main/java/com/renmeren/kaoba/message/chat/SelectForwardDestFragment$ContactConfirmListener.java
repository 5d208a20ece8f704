package com.renmeren.kaoba.message.chat;

import android.view.View;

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
            case 2131231061:
                this.fragment.confirmDialog.dismiss();
                return;
            case 2131231062:
                this.fragment.confirmDialog.dismiss();
                this.fragment.returnSelectedDest(this.destId, this.isGroup);

            default:
        }
    }
}
