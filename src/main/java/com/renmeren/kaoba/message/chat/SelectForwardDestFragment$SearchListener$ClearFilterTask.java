/*
 * A Runnable posted by SearchListener.onSearchCancelled onto the fragment's handler. It reaches
 * the adapter through the listener's fragment.
 */
package com.renmeren.kaoba.message.chat;

/**
 * Shows the whole list again once the search is cancelled.
 */
class SelectForwardDestFragment$SearchListener$ClearFilterTask implements Runnable {
    final SelectForwardDestFragment$SearchListener listener;

    SelectForwardDestFragment$SearchListener$ClearFilterTask(SelectForwardDestFragment$SearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.adapter.clearFilter();
    }
}
