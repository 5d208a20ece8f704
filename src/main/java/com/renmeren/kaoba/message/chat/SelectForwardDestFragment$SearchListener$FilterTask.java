/*
 * Posted by SearchListener.search with the text captured at post time. Each keystroke's filter
 * therefore runs with its own text, in the order the tasks were posted.
 */
package com.renmeren.kaoba.message.chat;

/**
 * Filters the list by the search text, on the fragment's handler.
 */
class SelectForwardDestFragment$SearchListener$FilterTask implements Runnable {
    final SelectForwardDestFragment$SearchListener listener;
    final String text;

    SelectForwardDestFragment$SearchListener$FilterTask(SelectForwardDestFragment$SearchListener listener, String text) {
        this.listener = listener;
        this.text = text;
    }

    @Override
    public void run() {
        this.listener.fragment.adapter.filter(this.text);
    }
}
