/*
 * Hosts a PublicOPDetailFragment in the content container, with a back button and a settings image
 * button in the title bar. Clicks on that button make the fragment add its setting rows, and
 * activity results go straight to the fragment.
 */
package com.renmeren.kaoba.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.fragment.FragBaseActivity;
import com.renmeren.kaoba.uiutils.TitleCreatorFactory;

public class PublicOPDetailFragActivity extends FragBaseActivity {
	private PublicOPDetailFragment detailFragment;
	/**
	 * Identifies the right title button; onTitleClicked matches on it and sends every other id to
	 * the parent.
	 */
	private static final int rightButtonId = 201;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.im_title_PublicOSinfo));

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction t = fm.beginTransaction();
		detailFragment = new PublicOPDetailFragment();
		t.add(R.id.content, detailFragment);
		t.commit();
		enableBackButton();

		addRightTitleButton(TitleCreatorFactory.getInstance().createImageCreator(this, null,
				R.drawable.setting_item_selector), rightButtonId);
	}

	@Override
	public void onTitleClicked(View v, int btnId) {
		switch (btnId) {
		case rightButtonId: {
			detailFragment.addSettingRows();
			break;
		}

		default:
			super.onTitleClicked(v, btnId);
		}
	}

	@Override
	protected int titleType() {
		return 1;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is forwarded to the fragment added in onCreate, without calling the parent
		// implementation.
		detailFragment.onActivityResult(requestCode, resultCode, data);
	}
}
