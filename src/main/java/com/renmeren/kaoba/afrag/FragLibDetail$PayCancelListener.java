/*
 * Closes the pay prompt when its negative button is tapped; the stored FragLibDetail reference is
 * not read.
 */
package com.renmeren.kaoba.afrag;

import android.content.DialogInterface;

/**
 * Negative button of the pay prompt; it only closes the dialog.
 */
class FragLibDetail$PayCancelListener implements DialogInterface.OnClickListener {
	final FragLibDetail outer;

	FragLibDetail$PayCancelListener(final FragLibDetail detail) {
		this.outer = detail;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
