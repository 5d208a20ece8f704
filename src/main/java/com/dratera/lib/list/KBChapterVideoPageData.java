/*
 * A page of V items together with one extra O value.
 */
package com.dratera.lib.list;

import java.util.ArrayList;

/**
 * 章节视频页：本章的视频和其他视频
 */
public class KBChapterVideoPageData<V, O> {

	public ArrayList<V> data;

	public O other;
}
