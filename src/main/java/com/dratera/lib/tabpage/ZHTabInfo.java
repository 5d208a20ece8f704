/*
 * Plain mutable holder for one tab's data. TabBarView matches tabs by tabId in selectTabById and
 * passes the whole object to its listeners.
 */
package com.dratera.lib.tabpage;

/**
 * 一个标签：名称、id、一个整数参数(如图标)和附带的对象
 */
public class ZHTabInfo {

	public String name;
	public int tabId;
	public int arg1;
	public Object tag;

	public ZHTabInfo(String name, int tabId, int arg1, Object tag) {
		this.name = name;
		this.tabId = tabId;
		this.arg1 = arg1;
		this.tag = tag;
	}
}
