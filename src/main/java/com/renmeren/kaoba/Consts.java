/*
 * Two fixed int codes that tell a confirming dialog result (1) from a cancelled one (2).
 */
package com.renmeren.kaoba;

/**
 * Message ids that dialogs send back to their caller's handler.
 */
public class Consts {
	public static final int MSG_ID_OK = 1;
	public static final int MSG_ID_CANCEL = 2;
}
