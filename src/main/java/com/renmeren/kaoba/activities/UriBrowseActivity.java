/*
 * Hands the data string of its intent to UriMgr and finishes at once, without setting any layout;
 * an intent without data only finishes.
 */
package com.renmeren.kaoba.activities;

import android.app.Activity;
import android.os.Bundle;

import com.renmeren.kaoba.utils.UriMgr;

/**
 * Opens the link given as the intent's data in the app, then closes.
 */
public class UriBrowseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getData() != null) {
			UriMgr.getInstance().openUri(this, getIntent().getDataString());
		}
		finish();
	}
}
