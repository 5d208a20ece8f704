/*
 * Shows a ProgressDialog whose title and message come from the arguments set by newInstance, so
 * they survive the fragment being recreated. The public value field is read when the dialog is
 * built and chooses an indeterminate bar (0 or less) or a fixed progress.
 */
package com.renmeren.kaoba.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Waiting dialog. Cancelling it tells the hosting activity when it is a ProgressDialogFragmentListener.
 */
public class ProgressDialogFragment extends DialogFragment {

	public interface ProgressDialogFragmentListener {
		void onProgressCancelled(ProgressDialogFragment fragment);
	}

	/**
	 * Not stored in the arguments, so a recreated fragment starts again at 0 and shows an
	 * indeterminate dialog.
	 */
	public int value;

	public static ProgressDialogFragment newInstance(String title, String msg) {
		ProgressDialogFragment frag = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", msg);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle(getArguments().getString("title"));
		dialog.setMessage(getArguments().getString("message"));
		dialog.setIndeterminate(value <= 0);
		dialog.setProgress(value);
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// The listener must be the hosting activity, not a target fragment; any other activity is
		// simply not told.
		if (getActivity() instanceof ProgressDialogFragmentListener) {
			((ProgressDialogFragmentListener) getActivity()).onProgressCancelled(this);
		}
	}
}
