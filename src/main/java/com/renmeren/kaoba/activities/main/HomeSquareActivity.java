/*
 * Shows a group message feed fragment in R.id.root_layout and keeps the screen title in step with
 * the instant-messaging session. On create it adds the fragment and, if the IM service already
 * exists, registers a local broadcast receiver. Session and long-connection broadcasts then
 * recompute the title through getMsgTabTitle. The hasRegistered flag pairs that registration with
 * the unregistration in onDestroy.
 */
package com.renmeren.kaoba.activities.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.fragment.FragBaseActivity;
import com.renmeren.kaoba.im.IMClient;
import com.renmeren.kaoba.im.msg.AdapterCreator;
import com.renmeren.kaoba.im.msg.FragMsgFeed;
import com.renmeren.kaoba.im.msg.MsgFeedListViewListener;
import com.dratera.improtocol.services.IMSession;

public class HomeSquareActivity extends FragBaseActivity {

	/**
	 * Base title; every title from getMsgTabTitle starts with it, sometimes with a state suffix in
	 * full-width brackets.
	 */
	private static final String TITLE = "职考吧";

	public static final int TAG_ADD_GROUP = 201;

	private FragMsgFeed<ListView> fragment;

	private AdapterCreator mAdapterCreator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(TITLE);
		disableLeftBarButton();
		addBodyFrag();
		registerSessionReceiver();
	}

	private void addBodyFrag() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// commit below only schedules the transaction, so the listener, built with the group
		// fetcher and a square-type adapter creator, is attached before the fragment is added.
		fragment = new FragMsgFeed<ListView>();
		mAdapterCreator = new AdapterCreator(AdapterCreator.TYPE_SQUARE);
		fragment.attachListener(ListView.class, new MsgFeedListViewListener(
				MsgFeedListViewListener.FETCHER_GROUP, mAdapterCreator));
		ft.add(R.id.root_layout, fragment);
		ft.commit();
	}

	@Override
	protected int titleType() {
		return 1;
	}

	/**
	 * Maps the client's session mode and state to a title. Online and fetching gives TITLE plus
	 * the fetching suffix, and online and connected gives TITLE alone. Any other online state, or
	 * any unknown mode, gives the connecting suffix, and offline gives the not-connected suffix.
	 */
	final String getMsgTabTitle() {
		String title = null;
		IMClient client = IMClient.getInstance();
		int mode = client.getSessionMode();
		int state = client.getSessionState();
		if (mode == IMSession.MODE_ONLINE) {
			switch (state) {
			case IMSession.STATE_FETCHING:
				title = TITLE + "（收取中...）";
				break;
			case IMSession.STATE_CONNECTED:
				title = TITLE;
				break;
			default:
				title = TITLE + "（连接中...）";
				break;
			}
		} else if (mode == IMSession.MODE_OFFLINE) {
			title = TITLE + "（未连接）";
		} else {
			title = TITLE + "（连接中...）";
		}
		return title;
	}

	/**
	 * True while mReceiver is registered; it stops a second registration and makes unregistering a
	 * no-op when registration never happened.
	 */
	private boolean hasRegistered = false;

	private void registerSessionReceiver() {
		// This is only called from onCreate, so if the IM service is null at that moment the
		// receiver is never registered and the title stays fixed.
		if (IMClient.getInstance().getService() != null && !hasRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.renmeren.kaoba.intent.action.SESSION_STATE_CHANGED");
			filter.addAction("com.renmeren.kaoba.intent.action.LONG_CONN_STATE_CHANGED");
			LocalBroadcastManager lb = LocalBroadcastManager.getInstance(this);
			lb.registerReceiver(mReceiver, filter);
			hasRegistered = true;
		}
	}

	private void unregisterSessionReceiver() {
		if (hasRegistered) {
			LocalBroadcastManager lb = LocalBroadcastManager.getInstance(this);
			lb.unregisterReceiver(mReceiver);
			hasRegistered = false;
		}
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if ("com.renmeren.kaoba.intent.action.SESSION_STATE_CHANGED".equals(action)) {
				setTitle(getMsgTabTitle());
			}

			else if ("com.renmeren.kaoba.intent.action.LONG_CONN_STATE_CHANGED".equals(action)) {
				// Long-connection changes update the title only when the service exists and the
				// mode is online; in other modes the title is left as it was.
				if (IMClient.getInstance().getService() == null) {
					return;
				}
				int mode = IMClient.getInstance().getSessionMode();
				if (mode == IMSession.MODE_ONLINE) {
					setTitle(getMsgTabTitle());
				}
			}
		}

	};

	@Override
	protected void onDestroy() {
		unregisterSessionReceiver();
		super.onDestroy();
	}

	@Override
	public void onTitleClicked(View v, int tag) {
		switch (tag) {
		// The add-group tag is consumed with no action, so it never reaches the base class
		// handler.
		case TAG_ADD_GROUP:
			break;
		default:
			super.onTitleClicked(v, tag);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// When hosted inside a parent activity, back goes to the parent instead of finishing this
		// one.
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
