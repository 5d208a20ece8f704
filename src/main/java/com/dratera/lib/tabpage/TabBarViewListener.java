/*
 * Callbacks through which TabBarView styles tab views as selected or unselected, lets a click be
 * vetoed, and reports a completed selection change.
 */
package com.dratera.lib.tabpage;

import android.view.View;

public interface TabBarViewListener {

	void selectTabView(View view, ZHTabInfo tabInfo);

	void unSelectTabView(View view);

	/**
	 * 点击标签时先询问，返回false则不切换
	 */
	boolean shouldSelectTab(TabBarView tabBar, ZHTabInfo tabInfo, int index);

	void didSelectTabBar(TabBarView tabBar, ZHTabInfo tabInfo, int index);
}
