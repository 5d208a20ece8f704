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
            if (!this.fragment.scrollHandler.hasMessages(10000)) {
                Message message = new Message();
                message.what = 10000;
                this.fragment.scrollHandler.sendMessageDelayed(message, 2000);
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.fragment.scrollHandler.removeMessages(10000);
            this.fragment.collapseInputPanel();
        }
        else {
            this.fragment.scrollHandler.removeMessages(10000);
        }
        return false;
    }
}
