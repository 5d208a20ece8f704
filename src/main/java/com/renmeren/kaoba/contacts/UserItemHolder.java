/*
 * Binds one IMUser to a row's avatar, name and title views, and acts as the row's click and
 * context-menu listener. The adapter keeps one holder per recycled row in the view's tag and calls
 * bind for each position. A click is handed to the fragment's onUserClicked. A long press builds
 * the menu only when the fragment shows contacts (listType 1). The delete item's dialog is cached
 * in deleteDialog until a different user is bound.
 */
package com.renmeren.kaoba.contacts;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.uiutils.KBUIUtils;
import com.dratera.improtocol.data.IMUser;

/**
 * One user row of the contact lists. A tap goes to the list's action for the user; a long press
 * on a contact offers deleting it and the user's other actions.
 */
public class UserItemHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
	final Context context;
	final UserListFragment fragment;
	final ImageView avatarView;
	final TextView nameView;
	final TextView titleView;
	/**
	 * Set by bind; the click and menu callbacks read whatever user the row holds at the time of
	 * the event.
	 */
	IMUser user;
	/**
	 * Filled lazily by the delete menu listener and cleared by bind.
	 */
	Dialog deleteDialog;

	public UserItemHolder(View view, UserListFragment fragment) {
		this.context = fragment.getActivity();
		this.fragment = fragment;
		avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
		nameView = (TextView) view.findViewById(R.id.tv_name);
		titleView = (TextView) view.findViewById(R.id.tv_title);
		view.setOnClickListener(this);
		view.setOnCreateContextMenuListener(this);
	}

	public void bind(IMUser user) {
		// This is a reference comparison. A new IMUser object for the same user id still drops the
		// cached dialog.
		if (this.user != user) {
			deleteDialog = null;
		}
		this.user = user;
		KBUIUtils.loadImage(user.getAvatar_url(), avatarView, R.drawable.avatar_default);
		nameView.setText(user.getNickname());
		titleView.setText(user.getTitle());
	}

	@Override
	public void onClick(View v) {
		fragment.onUserClicked(user);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Blacklist, picker and public-account lists get no context menu.
		if (fragment.listType != 1) {
			return;
		}
		menu.setHeaderTitle(user.getNickname());
		menu.add("删除联系人").setOnMenuItemClickListener(new UserItemHolder$DeleteMenuListener(this));
		menu.add("更多").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The second item opens the full user menu through the fragment.
				fragment.showUserMenu(user);
				return true;
			}
		});
	}
}
