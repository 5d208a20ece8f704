/*
 * Lets the user look up a phone number, send a friend request to the user found, or open the
 * phone-contact list in a CommonFragActivity. The lookup goes through the IM offline module's
 * inviteFriend call. A response whose vcard has a positive uid fills the result row and stores
 * foundUid, which the request button later hands to AddFriendsHelper. Any other successful
 * response only shows a toast saying the number is unregistered and an invitation SMS was sent.
 */
package com.renmeren.kaoba.afrag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.afrag.CommonFragActivity.CommonFragParams;
import com.renmeren.kaoba.contacts.AddFriendsHelper;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.im.IMClient;
import com.dratera.improtocol.proto.ZHPBUserVCardProto.ZHPBUserVCard;
import com.dratera.improtocol.proto.offline.ZHInviteFriendResponseProto.ZHInviteFriendResponse;
import com.dratera.improtocol.transaction.IMTransaction;
import com.dratera.improtocol.transaction.IMTransactionListener;
import com.dratera.lib.frag.FragBase;

/**
 * Adding a friend: a phone number is looked up (an unregistered number gets an SMS invitation);
 * a user found can be sent a friend request. The phone's contacts open from here too.
 */
public class FragAddFriends extends FragBase implements View.OnClickListener {

	private EditText numberInput;
	private View resultRow;
	private TextView resultName;
	/**
	 * 0 until a lookup finds a user. It is not reset when a new search starts; the result row is
	 * hidden instead.
	 */
	private long foundUid;
	/**
	 * Replaced by a new helper on every request tap, so the reference is always to the latest
	 * dialog's helper.
	 */
	private AddFriendsHelper addHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_add_friends, container, false);
		numberInput = (EditText) v.findViewById(R.id.et_add_number);
		resultRow = v.findViewById(R.id.add_result_row);
		resultName = (TextView) v.findViewById(R.id.tv_name);
		v.findViewById(R.id.btn_add_search).setOnClickListener(this);
		v.findViewById(R.id.btn_add_request).setOnClickListener(this);
		v.findViewById(R.id.row_phone_contacts).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_search:
			// Input is trimmed, so a number of only spaces becomes empty and search ignores it.
			search(numberInput.getText().toString().trim());
			break;
		case R.id.btn_add_request:
			addHelper = new AddFriendsHelper(getActivity(), foundUid);
			addHelper.showRequestDialog();
			break;
		case R.id.row_phone_contacts: {
			// The contact list opens in its own CommonFragActivity with a back button and the
			// phone-contacts title.
			CommonFragParams params = new CommonFragParams();
			params.enableBack = true;
			params.title = getString(R.string.phone_contacts);
			params.clsFrag = FragContactList.class;
			startActivity(CommonFragActivity.createIntent(getActivity(), params));
			break;
		}
		}
	}

	private void search(String number) {
		if (number.length() == 0) {
			return;
		}
		// Hides the previous result so a stale name is not shown while the new lookup is pending.
		resultRow.setVisibility(View.GONE);
		IMClient.getInstance().getOfflineModule().inviteFriend(this, PreferenceUtil.getUserNickname(), number,
				new IMTransactionListener<ZHInviteFriendResponse>() {
					@Override
					public void onSuccess(IMTransaction transaction, ZHInviteFriendResponse response) {
						// The response can arrive after the fragment has left its activity;
						// getActivity is then null and nothing is touched.
						if (getActivity() == null) {
							return;
						}
						ZHPBUserVCard card = response == null ? null : response.getVcard();
						// A null response, a null card or a uid of 0 or less all count as not
						// found.
						if (card != null && card.getUid() > 0) {
							foundUid = card.getUid();
							resultName.setText(card.getNickname());
							resultRow.setVisibility(View.VISIBLE);
						} else {
							DialogUtil.showToast(getActivity(), "该号码尚未注册，已发送邀请短信");
						}
					}

					@Override
					public void onFailure(IMTransaction transaction) {
						// Failure toasts are shown only while the fragment is still attached.
						if (getActivity() != null) {
							DialogUtil.showTransactionToast(transaction, null, getActivity());
						}
					}
				});
	}
}
