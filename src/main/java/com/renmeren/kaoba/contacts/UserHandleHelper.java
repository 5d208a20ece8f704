/*
 * Holds the activity, the user id and the dialog id that subclasses act on.
 */
package com.renmeren.kaoba.contacts;

import android.app.Activity;

/**
 * Base of the helpers that act on one user from a screen; dialogId is the activity's waiting
 * dialog.
 */
public class UserHandleHelper {
	public static final int DIALOG_WAITING = 1;

	protected final Activity activity;
	protected final long userId;
	/**
	 * Not final, so a subclass can point it at a different dialog id.
	 */
	protected int dialogId = DIALOG_WAITING;

	public UserHandleHelper(Activity act, long userId) {
		this.activity = act;
		this.userId = userId;
	}
}
