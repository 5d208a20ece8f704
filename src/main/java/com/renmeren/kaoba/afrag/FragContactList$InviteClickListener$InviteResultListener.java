/*
 * Receives the outcome of an inviteFriend transaction started from the contact list's invite
 * dialog. It reaches the fragment through the click listener that created it. Both outcomes first
 * close the progress shown when the request started, then toast through DialogUtil with a fixed
 * text for sent or failed.
 */
package com.renmeren.kaoba.afrag;

import com.renmeren.kaoba.dialog.DialogUtil;
import com.dratera.improtocol.proto.offline.ZHInviteFriendResponseProto.ZHInviteFriendResponse;
import com.dratera.improtocol.transaction.IMTransaction;
import com.dratera.improtocol.transaction.IMTransactionListener;

/**
 * Result of an invitation: the server sends the invited number an SMS in the user's name.
 */
class FragContactList$InviteClickListener$InviteResultListener extends IMTransactionListener<ZHInviteFriendResponse> {
	final FragContactList$InviteClickListener clickListener;

	FragContactList$InviteClickListener$InviteResultListener(FragContactList$InviteClickListener listener) {
		clickListener = listener;
	}

	@Override
	public void onSuccess(IMTransaction transaction, ZHInviteFriendResponse response) {
		FragContactList list = clickListener.list;
		// Progress was started in InviteClickListener, which has already dismissed the dialog, so
		// this is the only place it ends.
		list.dismissProgress();
		DialogUtil.showTransactionAltToast(transaction, "邀请短信已发送", list.getActivity());
	}

	@Override
	public void onFailure(IMTransaction transaction) {
		FragContactList list = clickListener.list;
		list.dismissProgress();
		DialogUtil.showTransactionToast(transaction, "邀请失败", list.getActivity());
	}
}
