/*
 * Collapses the fragment's input panel in response to list touches and item clicks. A move queues
 * one MSG_COLLAPSE_PANEL message on collapseHandler 2000 ms out, unless one is already queued, so
 * a long drag queues only one. A down cancels any queued message and collapses at once, and any
 * other action just cancels it.
 */
package com.renmeren.kaoba.im;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

class ChatSessionFragment$ChatTouchListener implements View.OnTouchListener, ImSessAdapter$OnChatItemClickListener {

    final ChatSessionFragment fragment;

    ChatSessionFragment$ChatTouchListener(ChatSessionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            if (!this.fragment.collapseHandler.hasMessages(ChatSessionFragment.MSG_COLLAPSE_PANEL)) {
                Message message = new Message();
                message.what = ChatSessionFragment.MSG_COLLAPSE_PANEL;
                this.fragment.collapseHandler.sendMessageDelayed(message, 2000);
            }
        }
        else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.fragment.collapseHandler.removeMessages(ChatSessionFragment.MSG_COLLAPSE_PANEL);
            this.fragment.collapseInputPanel();
        }
        else {
            this.fragment.collapseHandler.removeMessages(ChatSessionFragment.MSG_COLLAPSE_PANEL);
        }
        // Returning false leaves the event to the view's own handling, so scrolling and clicks
        // still work.
        return false;
    }

    @Override
    public void onChatItemClick() {
        this.fragment.collapseHandler.removeMessages(ChatSessionFragment.MSG_COLLAPSE_PANEL);
        this.fragment.collapseInputPanel();
    }
}
