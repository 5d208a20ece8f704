/*
 * Callback that TabBarView.setTabs calls once per tab to build that tab's view.
 */
package com.dratera.lib.tabpage;

import android.view.View;

public interface TabBarOnCreateListener {

	View createTabView(TabBarView tabBar, ZHTabInfo tabInfo, int index);
}
