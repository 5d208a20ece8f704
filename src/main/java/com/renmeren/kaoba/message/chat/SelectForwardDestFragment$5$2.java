package com.renmeren.kaoba.message.chat;

/**
 * Shows the whole list again once the search is cancelled.
 */
class SelectForwardDestFragment$5$2 implements Runnable {
    final SelectForwardDestFragment$5 listener;

    SelectForwardDestFragment$5$2(SelectForwardDestFragment$5 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.adapter.clearFilter();
    }
}
