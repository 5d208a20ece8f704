/*
 * Message handler that runs panel-collapse requests on the fragment. Senders post
 * MSG_COLLAPSE_PANEL, often with a delay, and this class reacts only to that code.
 */
package com.renmeren.kaoba.im;

import android.os.Handler;
import android.os.Message;

class ChatSessionFragment$CollapseHandler extends Handler {

    final ChatSessionFragment fragment;

    /**
     * Handler() with no looper binds to the looper of the thread that creates it. The fragment
     * must therefore build this on its UI thread, so that collapseInputPanel can touch views.
     */
    ChatSessionFragment$CollapseHandler(ChatSessionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Code 10000 is the one the touch listeners schedule. It collapses the input panel and
            // the keyboard.
            case ChatSessionFragment.MSG_COLLAPSE_PANEL: {
                this.fragment.collapseInputPanel();
                break;
            }
            default:
                break;
        }
    }
}
