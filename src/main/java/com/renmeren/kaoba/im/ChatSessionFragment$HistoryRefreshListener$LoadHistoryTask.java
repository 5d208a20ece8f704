/*
 * Delayed task posted by ChatSessionFragment$HistoryRefreshListener. It loads older messages into
 * the fragment, keeps the reading position and ends the pull-to-refresh animation.
 */
package com.renmeren.kaoba.im;

class ChatSessionFragment$HistoryRefreshListener$LoadHistoryTask implements Runnable {

    final ChatSessionFragment$HistoryRefreshListener refreshListener;

    ChatSessionFragment$HistoryRefreshListener$LoadHistoryTask(ChatSessionFragment$HistoryRefreshListener refreshListener) {
        super();
        this.refreshListener = refreshListener;
    }

    @Override
    public void run() {
        // Counting rows before and after gives the number that loadHistoryMessages added, with no
        // value needed from that method.
        int oldCount = this.refreshListener.fragment.adapter.getCount();
        this.refreshListener.fragment.loadHistoryMessages();
        int newCount = this.refreshListener.fragment.adapter.getCount();
        // Selecting the number of added rows keeps the old first message in view, e.g. 20 rows
        // plus 10 loaded selects row 10.
        this.refreshListener.fragment.listView.setSelection(newCount - oldCount);
        // This runs even when nothing was loaded. The difference is then 0, the list goes to its
        // first row, and the refresh indicator still stops.
        this.refreshListener.fragment.pullRefreshView.onRefreshComplete();
    }
}
