/*
 * Connects a ZHSearchListener search box to FragContactList's adapter. Typing filters the contacts
 * by the constraint, and cancelling restores the full list with an empty filter. Every search
 * callback returns null, so the search view gets no result list of its own and the filtered
 * contact list remains the only display. The remaining hooks do nothing.
 */
package com.renmeren.kaoba.afrag;

import com.dratera.lib.view.search.ZHSearchListener;

import java.util.List;

/**
 * Filters the phone contacts by name as the keyword changes; the list shows the matches itself.
 */
class FragContactList$ContactSearchListener implements ZHSearchListener {
	final FragContactList list;

	FragContactList$ContactSearchListener(FragContactList fragment) {
		list = fragment;
	}

	public String getHint() {
		return null;
	}

	public void onKeywordChanged(String keyWord) {
	}

	public List<?> search(String keyWord, String constraint) {
		// Filters in place through the adapter; the null return leaves the search view without
		// results.
		list.adapter.filterContacts(constraint);
		return null;
	}

	public List<?> onSearchCancelled(String keyWord) {
		list.adapter.filterContacts("");
		return null;
	}

	public void onSearchSubmitted(String keyWord, String category) {
	}

	public void onCategoryChanged(String keyWord, String category) {
	}

	public void onItemClicked(Object item) {
	}

	public void onItemLongClicked(Object item) {
	}

	public CharSequence getItemTitle(Object item) {
		return null;
	}

	public CharSequence getItemSubtitle(Object item) {
		return null;
	}
}
