/*
 * One group in a grouped list: a title plus an ordered list of children of type C.
 */
package com.dratera.lib.pulltorefresh;

import java.util.ArrayList;

/**
 * 分组列表中的一组：组标题和组内的子项
 */
public interface Groupable<C> {

	String getTitle();

	ArrayList<C> getChildren();

	void addChild(C child);

	void addChildren(ArrayList<C> children);
}
