/*
 * Connects the search view to the fragment's adapter. search and onSearchCancelled do not filter
 * directly. They post a task on the fragment's handler and return null at once, so filtering
 * happens later on that handler's thread and the search view gets no result list of its own.
 */
package com.renmeren.kaoba.message.chat;

import com.dratera.lib.view.search.ZHSearchListener;

import java.util.List;

/**
 * Only search and onSearchCancelled do anything. The remaining callbacks are no-ops returning null.
 */
class SelectForwardDestFragment$SearchListener implements ZHSearchListener {
    final SelectForwardDestFragment fragment;

    SelectForwardDestFragment$SearchListener(SelectForwardDestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public List<?> search(String keyword, String text) {
        // keyword is ignored. Only text is used to filter.
        this.fragment.handler.post(new SelectForwardDestFragment$SearchListener$FilterTask(this, text));
        return null;
    }

    @Override
    public List<?> onSearchCancelled(String text) {
        // Cancelling posts a task that clears the filter instead of filtering by an empty text.
        this.fragment.handler.post(new SelectForwardDestFragment$SearchListener$ClearFilterTask(this));
        return null;
    }

    @Override
    public void onSearchSubmitted(String keyword, String category) {
    }

    @Override
    public void onCategoryChanged(String keyword, String category) {
    }

    @Override
    public void onItemLongClicked(Object data) {
    }

    @Override
    public void onItemClicked(Object data) {
    }

    @Override
    public String getHint() {
        return null;
    }

    @Override
    public void onKeywordChanged(String text) {
    }

    @Override
    public CharSequence getItemTitle(Object data) {
        return null;
    }

    @Override
    public CharSequence getItemSubtitle(Object data) {
        return null;
    }
}
