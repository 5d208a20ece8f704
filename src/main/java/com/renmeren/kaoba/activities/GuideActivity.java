/*
 * Reads tologin once at creation. The start button then closes the screen, either with RESULT_OK
 * so the launcher continues, or with the default result left unchanged.
 */
package com.renmeren.kaoba.activities;

import android.os.Bundle;
import android.view.View;

import com.renmeren.kaoba.R;

/**
 * The guide to the app, shown on the first start of a version (tologin true: login comes next) and
 * as help from the Me tab (tologin false: back to where it was opened).
 */
public class GuideActivity extends KBBaseActivity implements View.OnClickListener {

	private boolean toLogin;

	@Override
	protected int layoutResId() {
		return R.layout.guide;
	}

	@Override
	protected void continueCreate(Bundle savedInstanceState) {
		super.continueCreate(savedInstanceState);
		toLogin = getIntent().getBooleanExtra("tologin", false);
		findViewById(R.id.guide_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Without tologin the result stays the default, so a caller waiting for a result sees a
		// cancel.
		if (toLogin) {
			setResult(RESULT_OK);
		}
		finish();
	}
}
