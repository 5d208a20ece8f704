/*
 * Pull-to-refresh listener for the chat list. A downward pull schedules
 * ChatSessionFragment$HistoryRefreshListener$LoadHistoryTask, which loads older messages.
 */
package com.renmeren.kaoba.im;

import com.dratera.lib.pulltorefresh.PullToRefreshBase;

class ChatSessionFragment$HistoryRefreshListener implements PullToRefreshBase.OnRefreshListener {

    /**
     * The task reads the adapter, list and refresh view through this field.
     */
    final ChatSessionFragment fragment;

    ChatSessionFragment$HistoryRefreshListener(ChatSessionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onPullDownToRefresh() {
        // History loads after a 500 ms delay on the fragment's handler. Pulling up does nothing.
        this.fragment.handler.postDelayed(new ChatSessionFragment$HistoryRefreshListener$LoadHistoryTask(this), 500);
    }

    @Override
    public void onPullUpToRefresh() {

    }

}
