package com.renmeren.kaoba.message.chat;

/**
 * Filters the list by the search text, on the fragment's handler.
 */
class SelectForwardDestFragment$5$1 implements Runnable {
    final SelectForwardDestFragment$5 listener;
    final String text;

    SelectForwardDestFragment$5$1(SelectForwardDestFragment$5 listener, String text) {
        this.listener = listener;
        this.text = text;
    }

    @Override
    public void run() {
        this.listener.fragment.adapter.filter(this.text);
    }
}
