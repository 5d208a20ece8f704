/*
 * The community tab. It sets its title, adds a post button that opens PostFeedActivity, and shows
 * TabFeedFrag, whose taps open GroupFeedDetailActivity marked as coming from the tab.
 */
package com.renmeren.kaoba.activity.feed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.KBBaseActivity;
import com.renmeren.kaoba.dto.group.GroupFeed;
import com.renmeren.kaoba.uiutils.TitleCreatorFactory;

/**
 * The community tab: the feeds of the current bank, with a title button to post one. A tapped
 * feed opens its detail.
 */
public class FeedActivity extends KBBaseActivity {

	private static final int TAG_POST = 100;

	/**
	 * The feed list of the tab, opening a feed in GroupFeedDetailActivity.
	 */
	public static class TabFeedFrag extends FeedFrag {
		@Override
		protected void openFeed(GroupFeed gf) {
			// true sets EXTRA_SHOW_FROM_TAB on the detail screen.
			GroupFeedDetailActivity.start(getActivity(), gf.id, true);
		}
	}

	@Override
	protected int titleType() {
		return 1;
	}

	@Override
	protected void continueCreate(Bundle savedInstanceState) {
		super.continueCreate(savedInstanceState);
		setTitle("社区");
		addRightTitleButton(TitleCreatorFactory.getInstance().createTextButton(this, "发表"), TAG_POST);
		// The fragment is added only on first creation. After recreation the restored fragment is
		// already in R.id.content.
		if (savedInstanceState == null) {
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			trans.add(R.id.content, new TabFeedFrag());
			trans.commit();
		}
	}

	@Override
	public void onTitleClicked(View v, int tag) {
		if (tag == TAG_POST) {
			startActivity(new Intent(this, PostFeedActivity.class));
		} else {
			super.onTitleClicked(v, tag);
		}
	}

	@Override
	public void onBackPressed() {
		// Hosted in the tab activity, back is the host's to handle.
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
