/*
 * Adds a dialog id 1 that gives the shared progress dialog for showDialog calls, plus a way to
 * hide the whole left title bar.
 */
package com.renmeren.kaoba.activities.fragment;

import android.app.Dialog;
import android.view.View;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.KBBaseActivity;
import com.renmeren.kaoba.dialog.DialogUtil;

/**
 * Base of the screens that host fragments in R.id.content or R.id.root_layout.
 */
public class FragBaseActivity extends KBBaseActivity {

	/** Dialog 1 is the waiting dialog the hosted fragments show while an IM request runs. */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 1) {
			return DialogUtil.createProgressDialog(this);
		}
		// Any other id goes to the platform default.
		return super.onCreateDialog(id);
	}

	/** hides the title bar's left buttons */
	public void disableLeftBarButton() {
		findViewById(R.id.kb_title_left).setVisibility(View.GONE);
	}
}
