/*
 * Starts PayActivity for the shown library and waits for its result under
 * FragLibDetail.REQUEST_PAY, then closes the prompt.
 */
package com.renmeren.kaoba.afrag;

import android.content.DialogInterface;
import android.content.Intent;

import com.renmeren.kaoba.activities.bank.PayActivity;

/**
 * Positive button of the pay prompt: opens PayActivity for this library.
 */
class FragLibDetail$PayConfirmListener implements DialogInterface.OnClickListener {
	final FragLibDetail outer;

	FragLibDetail$PayConfirmListener(final FragLibDetail detail) {
		this.outer = detail;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(outer.getActivity(), PayActivity.class);
		// Order type "qbank", with the library id passed as a string.
		intent.putExtra("key_ordertype", "qbank");
		// outer.lib must be bound when the prompt is confirmed, since its id is read here.
		intent.putExtra("key_param", String.valueOf(outer.lib.lib_id));
		// pay request code, handled in FragLibDetail.onActivityResult
		outer.startActivityForResult(intent, FragLibDetail.REQUEST_PAY);
		// The dialog closes after PayActivity is launched; the outcome arrives later through
		// onActivityResult.
		dialog.dismiss();
	}

}
