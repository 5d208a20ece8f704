/*
 * A KBPageData page that also carries a list of C values.
 */
package com.dratera.lib.list;

import java.util.ArrayList;

/**
 * 课程列表页：课程项之外还带有视频分类
 */
public class KBCourseListPageData<K, V, C> extends KBPageData<K, V> {

	public ArrayList<C> classes;
}
