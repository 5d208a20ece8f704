package com.renmeren.kaoba.contacts;

import android.app.AlertDialog;
import android.view.MenuItem;

class UserItemHolder$1 implements MenuItem.OnMenuItemClickListener {
	final UserItemHolder holder;
	
	UserItemHolder$1(UserItemHolder holder) {
		this.holder = holder;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// The dialog is built once per holder and reused. The nickname in its text is the one from
		// the first open.
		if (holder.deleteDialog == null) {
			StringBuffer sb = new StringBuffer();
			sb.append("将联系人\"").append(holder.user.getNickname()).append("\"删除，同时删除与该联系人的聊天记录");
			holder.deleteDialog = new AlertDialog.Builder(
			        holder.context)
			        .setMessage(sb.toString())
			        .setPositiveButton("删除联系人", 
					new UserItemHolder$1$2(UserItemHolder$1.this)
					)
			        .setNegativeButton("取消",
					new UserItemHolder$1$1(UserItemHolder$1.this)
					).create();
			// Only the two buttons close the dialog; a touch outside does not.
			holder.deleteDialog.setCanceledOnTouchOutside(false);
		}
		holder.deleteDialog.show();
		// Returning true marks the menu click as handled.
		return true;
	}
}
