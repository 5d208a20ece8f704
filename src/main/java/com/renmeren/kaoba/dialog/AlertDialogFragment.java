/*
 * Builds a non-cancelable AlertDialog from the title and message that newInstance stored in the
 * fragment arguments. Its OK and cancel buttons forward to the host activity only when that
 * activity implements AlertDialogFragmentListener. setMessage changes the text of the dialog
 * already shown, so it needs getDialog() to be non-null, which holds only after onCreateDialog has
 * run.
 */
package com.renmeren.kaoba.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renmeren.kaoba.R;

public class AlertDialogFragment extends DialogFragment {

	public interface AlertDialogFragmentListener {
		void doPositiveClick(AlertDialogFragment fragment);

		void doNegativeClick(AlertDialogFragment fragment);
	}

	/**
	 * Not read or written in this class, so callers are free to set it.
	 */
	public int index;

	/**
	 * Arguments survive fragment re-creation, unlike constructor fields, which is why
	 * onCreateDialog reads the text back from them.
	 */
	public static AlertDialogFragment newInstance(String title, String msg) {
		AlertDialogFragment frag = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", msg);
		frag.setArguments(args);
		return frag;
	}

	public void setMessage(String msg) {
		((AlertDialog) getDialog()).setMessage(msg);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString("title");
		String message = getArguments().getString("message");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.zh_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The host is checked at click time; a null activity fails instanceof, and
						// the click is then ignored.
						if (getActivity() instanceof AlertDialogFragmentListener)
							((AlertDialogFragmentListener) getActivity()).doPositiveClick(AlertDialogFragment.this);

					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (getActivity() instanceof AlertDialogFragmentListener)
							((AlertDialogFragmentListener) getActivity()).doNegativeClick(AlertDialogFragment.this);

					}
				});

		return builder.create();
	}
}
