/*
 * Scroll listener that ties the chat list's drag state to the fragment's input panel; only
 * onScrollStateChanged acts.
 */
package com.renmeren.kaoba.im;

import android.widget.AbsListView;

class ChatSessionFragment$ListScrollListener implements AbsListView.OnScrollListener {

    final ChatSessionFragment fragment;

    ChatSessionFragment$ListScrollListener(ChatSessionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The input panel closes as soon as the user starts dragging the list; fling and idle
        // states are ignored.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {

            // This is called at every drag start, so collapseInputPanel must cope with a panel
            // that is already closed.
            this.fragment.collapseInputPanel();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }
}
