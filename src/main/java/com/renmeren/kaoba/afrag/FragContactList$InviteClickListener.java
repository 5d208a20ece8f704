/*
 * Handles the buttons and items of the contact list's invite dialog, sending invitations through
 * the IM offline module. list.selectedPosition must be set before the dialog opens, because it is
 * read only when a button is tapped. The result arrives in InviteResultListener.
 */
package com.renmeren.kaoba.afrag;

import android.content.DialogInterface;

import com.renmeren.kaoba.contacts.PhoneContacts;
import com.renmeren.kaoba.im.IMClient;

/**
 * Click handler for the invite dialog.
 */
class FragContactList$InviteClickListener implements DialogInterface.OnClickListener {
	final FragContactList list;

	FragContactList$InviteClickListener(final FragContactList fragment) {
		list = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// Closes the dialog without sending anything.
			list.inviteDialog.dismiss();
			break;
		// Any other button or list item invites the contact at selectedPosition, shows loading,
		// and then closes the dialog.
		default:
			list.showLoading();
			IMClient.getInstance().getOfflineModule().inviteFriend(list.getActivity(), PreferenceUtil.getUserNickname(), ((PhoneContacts) list.adapter.getItem(list.selectedPosition)).phoneNumber, new FragContactList$InviteClickListener$InviteResultListener(this));
			// The dialog closes at once; the loading indicator stays until InviteResultListener
			// receives the result.
			list.inviteDialog.dismiss();
			break;
		}
	}
}
