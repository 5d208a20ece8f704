/*
 * Has the same arguments as onActivityResult, so a host can pass a result on unchanged.
 */
package com.renmeren.kaoba.activities.main;

import android.content.Intent;

/**
 * A tab's activity gets the results that HomeTabActivity receives while it is the shown tab.
 */
public interface OnTabActivityResultListener {
	void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
