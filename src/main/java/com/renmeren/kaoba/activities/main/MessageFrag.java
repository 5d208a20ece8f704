/*
 * A message feed list on a ListView. Its fetcher reads the system accounts' conversations, and its
 * rows use the messages adapter type.
 */
package com.renmeren.kaoba.activities.main;

import android.widget.ListView;

import com.renmeren.kaoba.im.msg.AdapterCreator;
import com.renmeren.kaoba.im.msg.FragMsgFeed;
import com.renmeren.kaoba.im.msg.MsgFeedListViewListener;

/**
 * The notification messages: the conversations of system accounts.
 */
public class MessageFrag extends FragMsgFeed<ListView> {

	public MessageFrag() {
		// The listener is attached in the constructor, so it is in place before any lifecycle
		// callback runs.
		attachListener(ListView.class, new MsgFeedListViewListener(
				MsgFeedListViewListener.FETCHER_SYS, new AdapterCreator(AdapterCreator.TYPE_MESSAGES)));
	}
}
