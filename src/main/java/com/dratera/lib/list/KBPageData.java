/*
 * Gson-mapped server page holding the items, a max_id cursor of type K, a last-page flag and
 * optional class keywords.
 */
package com.dratera.lib.list;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 服务器返回的一页数据：本页的项，取下一页用的max_id，是否最后一页
 */
public class KBPageData<K, V> {

	public ArrayList<V> data;

	@SerializedName("max_id")
	public K maxId;

	public boolean page_is_last;

	/**
	 * 题库列表页附带的分类关键字
	 */
	@SerializedName("class_keyword")
	public ArrayList<String> classKeyword;
}
