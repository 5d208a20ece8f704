/*
 * Reacts to each broadcast it receives: if a network is available and a user is logged in, it asks
 * the IM session to reconnect.
 */
package com.renmeren.kaoba.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renmeren.kaoba.app.KBApplication;
import com.renmeren.kaoba.im.IMClient;
import com.dratera.lib.util.Tools;

/**
 * When the network comes back while logged in, the IM session is connected again.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Tools.isNetworkAvailable(context) || !KBApplication.isLoggedIn) {
			return;
		}
		IMClient client = IMClient.getInstance();
		// With no service there is nothing to reconnect, and an online client is left alone so a
		// live session is not restarted.
		if (client.getService() != null && !client.isOnline()) {
			client.getService().getSession().reconnect();
		}
	}
}
