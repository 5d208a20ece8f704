/*
 * Hosts one FragMsgFeed of conversations. continueCreate sets the title from the intent and adds
 * the fragment, set up with a MsgFeedListViewListener and an AdapterCreator for messages. When the
 * activity is embedded in another, back presses go to that host.
 */
package com.renmeren.kaoba.im;

import android.os.Bundle;
import android.widget.ListView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.KBBaseActivity;
import com.renmeren.kaoba.im.msg.AdapterCreator;
import com.renmeren.kaoba.im.msg.FragMsgFeed;
import com.renmeren.kaoba.im.msg.MsgFeedListViewListener;

/**
 * Messages tab of HomeTabActivity, and the list of one-to-one conversations opened from the
 * merged friend entry: a conversation list whose fetcher is chosen by the "fetcher_type" extra
 * (MsgFeedListViewListener.FETCHER_*, all by default); its title comes with the "title" extra.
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
		// Only on a fresh start: after recreation the fragment manager restores the fragment, and
		// adding another would stack a second copy in R.id.content.
		if (savedInstanceState == null) {
			FragMsgFeed<ListView> fragment = new FragMsgFeed<ListView>();
			fragment.attachListener(ListView.class, new MsgFeedListViewListener(
					getIntent().getIntExtra("fetcher_type", MsgFeedListViewListener.FETCHER_ALL),
					new AdapterCreator(AdapterCreator.TYPE_MESSAGES)));
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		}
	}

	@Override
	public void onBackPressed() {
		// getParent() is non-null when this activity is embedded in another, as in a tab host, so
		// back goes to that host.
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
