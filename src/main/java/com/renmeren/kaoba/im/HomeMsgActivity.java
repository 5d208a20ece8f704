package com.renmeren.kaoba.im;

import android.os.Bundle;

import com.renmeren.kaoba.activities.KBBaseActivity;

/**
 * Messages tab of HomeTabActivity; its title comes with the "title" extra.
 */
public class HomeMsgActivity extends KBBaseActivity {

	@Override
	protected int titleType() {
		return 1;
	}

	@Override
	protected void continueCreate(Bundle savedInstanceState) {
		super.continueCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}
	}

	@Override
	public void onBackPressed() {
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
