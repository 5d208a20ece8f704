/*
 * Base fragment that gives each subclass a MyHandler bound to itself and reports page start and
 * end to the Umeng analytics agent on resume and pause.
 */
package com.dratera.lib.frag;

import android.os.Message;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;
import com.dratera.lib.async.MyHandler;
import com.dratera.lib.async.MyHandler.HandlerListener;

public class FragBase extends Fragment implements HandlerListener {
	public MyHandler handler = new MyHandler(this);

	@Override
	public boolean handleMessage(Message msg) {
		// Returns false for every message; subclasses override this to act on messages sent
		// through handler.
		return false;
	}

    public void onResume() {
       super.onResume();
       // Keyed by the runtime subclass's simple name, so onPageEnd in onPause uses the same key to
       // close this page.
       MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    public void onPause() {
       super.onPause();
       MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

}
