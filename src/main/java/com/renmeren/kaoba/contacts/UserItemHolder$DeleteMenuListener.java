/*
 * Handles the delete item of a contact row's long-press menu by showing a confirmation dialog that
 * the holder caches.
 */
package com.renmeren.kaoba.contacts;

import android.app.AlertDialog;
import android.view.MenuItem;

class UserItemHolder$DeleteMenuListener implements MenuItem.OnMenuItemClickListener {
	final UserItemHolder holder;
	
	UserItemHolder$DeleteMenuListener(UserItemHolder holder) {
		this.holder = holder;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// The dialog is built once per holder and reused. The nickname in its text is the one from
		// the first open.
		if (holder.deleteDialog == null) {
			StringBuffer sb = new StringBuffer();
			// The confirmation text quotes the user's nickname.
			sb.append("将联系人\"").append(holder.user.getNickname()).append("\"删除，同时删除与该联系人的聊天记录");
			holder.deleteDialog = new AlertDialog.Builder(
			        holder.context)
			        .setMessage(sb.toString())
			        .setPositiveButton("删除联系人", 
					new UserItemHolder$DeleteMenuListener$DeleteConfirmListener(UserItemHolder$DeleteMenuListener.this)
					)
			        .setNegativeButton("取消",
					new UserItemHolder$DeleteMenuListener$CancelListener(UserItemHolder$DeleteMenuListener.this)
					).create();
			// Only the two buttons close the dialog; a touch outside does not.
			holder.deleteDialog.setCanceledOnTouchOutside(false);
		}
		// UserItemHolder.bind drops the cached dialog when the row gets a different user object,
		// so the reused text always belongs to the bound user.
		holder.deleteDialog.show();
		// Returning true marks the menu click as handled.
		return true;
	}
}
