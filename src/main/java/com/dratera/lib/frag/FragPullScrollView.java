/*
 * Pull-to-refresh fragment on a scroll-view layout, where item clicks do nothing and each loaded
 * result goes to refreshData as a String for subclasses to handle.
 */
package com.dratera.lib.frag;

import android.view.View;
import android.widget.AdapterView;

import com.dratera.lib.R;

public abstract class FragPullScrollView extends FragBasePull {

	@Override
	protected int layoutResource() {
		return R.layout.pull_to_refresh_scroll;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

	}

	@Override
	public void loadRefreshMore(Object object, long dataTime) {
		// The loaded object must be a String; the cast throws ClassCastException otherwise.
		refreshData((String) object, dataTime);
	}

	public void refreshData(String result, long dataTime) {

	}
}
