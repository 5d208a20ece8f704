package com.renmeren.kaoba.im;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling for message rows, installed on the adapter. It uses the same timing as the list's
 * own touch listener.
 */
class ChatSessionFragment$ChatTouchListener implements View.OnTouchListener, ImSessAdapter$OnChatItemClickListener {

    final ChatSessionFragment fragment;

    ChatSessionFragment$ChatTouchListener(ChatSessionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A drag schedules a collapse after 2000 ms if none is pending. A press cancels it and
        // collapses now, and other actions cancel it. Returning false passes the event on.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            if (!this.fragment.scrollHandler.hasMessages(10000)) {
                Message message = new Message();
                message.what = 10000;
                this.fragment.scrollHandler.sendMessageDelayed(message, 2000);
            }
        }
        else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.fragment.scrollHandler.removeMessages(10000);
            this.fragment.collapseInputPanel();
        }
        else {
            this.fragment.scrollHandler.removeMessages(10000);
        }
        return false;
    }

    @Override
    public void onChatItemClick() {
        // Tapping an item cancels any pending collapse and closes the panel at once.
        this.fragment.scrollHandler.removeMessages(10000);
        this.fragment.collapseInputPanel();
    }
}
