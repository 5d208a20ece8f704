/*
 * Shows the app's version name, taken from the package manager, inside the kb_about_version
 * string.
 */
package com.renmeren.kaoba.activities.main;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.KBBaseActivity;

/**
 * The app's name and version.
 */
public class AboutActivity extends KBBaseActivity {

	@Override
	protected int titleType() {
		return 1;
	}

	@Override
	protected int layoutResId() {
		return R.layout.about;
	}

	@Override
	protected void continueCreate(Bundle savedInstanceState) {
		super.continueCreate(savedInstanceState);
		setTitle(getString(R.string.kb_about));
		enableBackButton();
		String version = "";
		// If the package lookup throws, version stays empty and the text is still set, so the
		// screen shows the string with no version.
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.kb_about_version, version));
	}
}
