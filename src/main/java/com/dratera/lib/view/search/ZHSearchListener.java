/*
 * Defines the contract between a search bar and its owner: the bar asks for its hint, reports
 * keyword, category, submit and item events, and shows the lists that search and onSearchCancelled
 * return, rendering each item with getItemTitle and getItemSubtitle.
 */
package com.dratera.lib.view.search;

import java.util.List;

/**
 * ZHSearchBar的回调。search/onSearchCancelled返回的列表由搜索栏显示在输入框下，返回null时不显示。
 */
public interface ZHSearchListener {

	String getHint();

	void onKeywordChanged(String keyWord);

	/**
	 * @param keyWord    输入框中的文字
	 * @param constraint 去掉首尾空白后用来匹配的文字
	 */
	List<?> search(String keyWord, String constraint);

	/**
	 * 输入框被清空或点了取消
	 */
	List<?> onSearchCancelled(String keyWord);

	void onSearchSubmitted(String keyWord, String category);

	void onCategoryChanged(String keyWord, String category);

	void onItemClicked(Object item);

	void onItemLongClicked(Object item);

	CharSequence getItemTitle(Object item);

	CharSequence getItemSubtitle(Object item);
}
