/*
 * Hosts a single fragment whose class, title and back-button choice arrive in a serialized
 * CommonFragParams extra. Callers build the intent with createIntent and may add more extras,
 * which the fragment reads back from this same intent. continueCreate applies the title and back
 * button on every creation. It instantiates and adds the fragment only on a fresh start, because
 * after recreation the fragment manager restores the existing one.
 */
package com.renmeren.kaoba.afrag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.fragment.FragBaseActivity;

import java.io.Serializable;

/**
 * Shows one fragment, named by CommonFragParams, under a title bar. The fragment reads its own
 * extras from this activity's intent.
 */
public class CommonFragActivity extends FragBaseActivity {

	private static final String EXTRA_PARAMS = "common_frag_params";

	/**
	 * Travels as a Serializable intent extra, so every field must stay serializable. clsFrag needs
	 * a public no-argument constructor for newInstance.
	 */
	public static class CommonFragParams implements Serializable {
		private static final long serialVersionUID = 1L;

		public String title;
		public Class<? extends Fragment> clsFrag;
		public boolean enableBack;
	}

	public static Intent createIntent(Context context, CommonFragParams params) {
		Intent intent = new Intent(context, CommonFragActivity.class);
		intent.putExtra(EXTRA_PARAMS, params);
		return intent;
	}

	@Override
	protected int titleType() {
		return 1;
	}

	@Override
	protected void continueCreate(Bundle savedInstanceState) {
		super.continueCreate(savedInstanceState);
		CommonFragParams params = (CommonFragParams) getIntent().getSerializableExtra(EXTRA_PARAMS);
		// Without params there is no fragment to show, so the activity closes instead of staying
		// empty.
		if (params == null) {
			finish();
			return;
		}
		if (params.title != null) {
			setTitle(params.title);
		}
		if (params.enableBack) {
			enableBackButton();
		}
		// Skipped on recreation so that the restored fragment is not added a second time.
		if (savedInstanceState == null) {
			try {
				Fragment frag = params.clsFrag.newInstance();
				getSupportFragmentManager().beginTransaction().add(R.id.content, frag).commit();
			} catch (Exception e) {
				// Reflection failures are rethrown as IllegalArgumentException; a null clsFrag
				// also ends up here, through the caught NullPointerException.
				throw new IllegalArgumentException("cannot create " + params.clsFrag, e);
			}
		}
	}
}
