/*
 * Pull-to-refresh configuration for IM lists that only gives the ListView the shared list_divider
 * drawable; release() has nothing to free.
 */
package com.renmeren.kaoba.afrag;

import android.widget.ListView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.app.KBApplication;
import com.dratera.lib.frag.PullConfigable;
import com.dratera.lib.pulltorefresh.PullToRefreshBase;

/**
 * im model
 */

class PullConfigFactory$IMConfig implements PullConfigable<ListView> {

    @Override
    public void release() {
    }

    @Override
    public void config(PullToRefreshBase<ListView> pullView, ListView view) {
        view.setDivider(KBApplication.resources.getDrawable(R.drawable.list_divider));
    }

}
