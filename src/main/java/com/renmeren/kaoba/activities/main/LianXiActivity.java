/*
 * Shows a fixed page with a back button and a string-resource title, then paints the image view's
 * background with a color resource.
 */
package com.renmeren.kaoba.activities.main;

import android.os.Bundle;
import android.view.View;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.KBBaseActivity;

public class LianXiActivity extends KBBaseActivity {
	
	@Override
	protected int titleType() {
		return 1;
	}
	
	@Override
	protected int layoutResId() {
		return R.layout.act_lianxi;
	}

	@Override
	protected void continueCreate(Bundle savedInstanceState) {
		super.continueCreate(savedInstanceState);
		enableBackButton();
		setTitle(getString(R.string.lianxi));
		
		initView();
	}

	private void initView() {
		View img = findViewById(R.id.iv_lianxi);
		img.setBackgroundResource(R.color.worker_connect);
	}

}
