/*
 * Starts MsgSelectContactsFragActivity from the fragment and waits for a result.
 */
package com.renmeren.kaoba.message.chat;

import android.content.Intent;
import android.view.View;

/**
 * The "choose from contacts" row: picks a friend or group, which comes back in onActivityResult
 * under REQUEST_CODE_SELECT_DEST.
 */
class SelectForwardDestFragment$FromContactsClickListener implements View.OnClickListener {
    final SelectForwardDestFragment fragment;

    SelectForwardDestFragment$FromContactsClickListener(SelectForwardDestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.fragment.getActivity(), MsgSelectContactsFragActivity.class);
        // The activity is started through the fragment and not its activity, so Android delivers
        // the result to the fragment's own onActivityResult with this request code.
        this.fragment.startActivityForResult(intent, SelectForwardDestFragment.REQUEST_CODE_SELECT_DEST);
    }
}
