package com.renmeren.kaoba.message.chat;

import com.dratera.lib.view.search.ZHSearchListener;

import java.util.List;

/**
 * Only search and clearSearch do anything. The remaining callbacks are no-ops returning null.
 */
class SelectForwardDestFragment$5 implements ZHSearchListener {
    final SelectForwardDestFragment fragment;

    SelectForwardDestFragment$5(SelectForwardDestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public List<?> search(String filter, String text) {
        ((SelectForwardDestFragment)this.fragment).handler.post(new SelectForwardDestFragment$5$1(this, text));
        return null;
    }

    @Override
    public List<?> clearSearch(String text) {
        ((SelectForwardDestFragment)this.fragment).handler.post(new SelectForwardDestFragment$5$2(this));
        return null;
    }

    @Override
    public void onSearchConfirmed(String parameterType, String data) {
    }

    @Override
    public void onFilterChanged(String data, String parameterType) {
    }

    @Override
    public void onItemSelected(Object data) {
    }

    @Override
    public void onItemClicked(Object data) {
    }

    @Override
    public String getHint() {
        return null;
    }

    @Override
    public void onTextChanged(String text) {
    }

    @Override
    public CharSequence getItemTitle(Object data) {
        return null;
    }

    @Override
    public CharSequence getItemDescription(Object data) {
        return null;
    }
}
