/*
 * Reuses the user list screen in a fixed mode by setting its user_list_type extra on the incoming
 * intent.
 */
package com.renmeren.kaoba.message.chat;

import android.os.Bundle;

import com.renmeren.kaoba.contacts.UserListFragActivity;

/**
 * Picks a contact to send something to (select_from tells the caller's kind, 1 a card). The
 * result carries selected_id and selected_is_group.
 */
public class MsgSelectContactsFragActivity extends UserListFragActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This is set before super.onCreate so the value is already in the intent when the
		// superclass starts up.
		getIntent().putExtra("user_list_type", 3);
		super.onCreate(savedInstanceState);
	}
}
