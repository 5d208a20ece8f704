/*
 * Hides the search bar's soft keyboard whenever the list is touched.
 */
package com.renmeren.kaoba.contacts;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touching the list hides the search bar's keyboard; the list still gets the touch.
 */
class UserListBaseFragment$HideKeyboardTouchListener implements View.OnTouchListener {
	final UserListBaseFragment fragment;

	UserListBaseFragment$HideKeyboardTouchListener(UserListBaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The fragment's search bar may be null, in which case the touch does nothing here.
		if (fragment.searchBar != null) {
			fragment.searchBar.hideSoftInput();
		}
		return false;
	}
}
