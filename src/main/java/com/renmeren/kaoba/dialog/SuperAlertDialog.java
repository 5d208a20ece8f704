/*
 * Shows its alert as soon as the activity is created and dismisses it when the activity is
 * destroyed, with the activity itself as the click and cancel listener.
 */
package com.renmeren.kaoba.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.renmeren.kaoba.R;

/**
 * An activity that only shows one alert, built from its extras: "message" (text), "positive_id"
 * (button text id), "negative_id" (optional). Subclasses decide what the buttons and cancel do.
 */
public abstract class SuperAlertDialog extends Activity implements DialogInterface.OnCancelListener,
		DialogInterface.OnClickListener {

	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String message = getIntent().getStringExtra("message");
		// The title is always the app name, and without a positive_id extra the button text is
		// R.string.zh_ok.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.app_name)
				.setMessage(message).setOnCancelListener(this)
				.setPositiveButton(getIntent().getIntExtra("positive_id", R.string.zh_ok), this);
		int negative = getIntent().getIntExtra("negative_id", 0);
		// 0 means no negative_id extra was given, so only one button is shown.
		if (negative != 0) {
			builder.setNegativeButton(negative, this);
		}
		dialog = builder.create();
		dialog.show();
	}

	public AlertDialog getDialog() {
		return dialog;
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog's window from outliving the activity when it ends with
		// the alert still up.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
