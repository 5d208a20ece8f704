/*
 * Touch listener for the chat list that drives delayed panel collapsing through the fragment's
 * collapseHandler, where ChatSessionFragment$CollapseHandler does the actual collapse.
 */
package com.renmeren.kaoba.im;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

class ChatSessionFragment$ListTouchListener implements View.OnTouchListener {

    final ChatSessionFragment fragment;

    ChatSessionFragment$ListTouchListener(ChatSessionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A drag schedules a panel collapse after 2000 ms unless one is already pending. A press
        // cancels it and collapses at once, and any other action cancels it. Returning false lets
        // the list still scroll.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The hasMessages check keeps a stream of move events from queuing many messages. The
            // delay is therefore counted from the first move, not the last.
            if (!this.fragment.collapseHandler.hasMessages(ChatSessionFragment.MSG_COLLAPSE_PANEL)) {
                Message message = new Message();
                message.what = ChatSessionFragment.MSG_COLLAPSE_PANEL;
                this.fragment.collapseHandler.sendMessageDelayed(message, 2000);
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.fragment.collapseHandler.removeMessages(ChatSessionFragment.MSG_COLLAPSE_PANEL);
            this.fragment.collapseInputPanel();
        }
        else {
            // Up, cancel and every other action drop the pending collapse. Lifting the finger
            // within 2000 ms of the first move stops it.
            this.fragment.collapseHandler.removeMessages(ChatSessionFragment.MSG_COLLAPSE_PANEL);
        }
        return false;
    }
}
