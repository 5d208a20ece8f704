/*
 * Pull-to-refresh fragment around an ExpandableSectionList whose groups are Groupable items.
 * createProxy builds an inner SectionListProxy over the base pull view. onCreateView then asks the
 * subclass for the adapter, and the proxy attaches it to the list. setSections replaces the
 * adapter's groups, while item clicks are left to the rows themselves.
 */
package com.dratera.lib.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.dratera.lib.R;
import com.dratera.lib.list.BaseSectionListAdapter;
import com.dratera.lib.pulltorefresh.ExpandableSectionList;
import com.dratera.lib.pulltorefresh.Groupable;
import com.dratera.lib.pulltorefresh.PullToRefreshProxy;

import java.util.List;

/**
 * 下拉刷新的分组列表页：G是组，C是组内的项
 */
public abstract class FragPullSectionList<K, G extends Groupable<C>, C> extends
		FragBasePull<K, ExpandableSectionList> {

	protected BaseSectionListAdapter<G, C> adapter;
	protected SectionListProxy listProxy;

	protected abstract BaseSectionListAdapter<G, C> createAdapter(AbsListView listView);

	@Override
	protected int layoutResource() {
		return R.layout.pull_to_refresh_section_list;
	}

	/**
	 * 组内一项的布局，由子类的适配器使用
	 */
	protected int itemLayoutResource() {
		return 0;
	}

	@Override
	protected PullToRefreshProxy<K, ExpandableSectionList> createProxy() {
		// This runs inside super.onCreateView, so adapter is still null here; the list only
		// receives the adapter later, in initList.
		listProxy = new SectionListProxy();
		return listProxy;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		adapter = createAdapter(internalView);
		listProxy.initList();
		return root;
	}

	public void addHeaderView(View view) {
		internalView.addHeaderView(view);
	}

	public void setSections(List<G> sections) {
		adapter.setSections(sections);
	}

	/**
	 * 分组列表的项自己处理点击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	}

	public class SectionListProxy extends PullToRefreshProxy<K, ExpandableSectionList> {

		SectionListProxy() {
			// The outer pullView is already set, because the base onCreateView assigns it before
			// calling createProxy.
			super(FragPullSectionList.this.pullView, cacheKey(), FragPullSectionList.this);
		}

		/**
		 * 把适配器交给列表(已交过则不再交)，各组随即展开
		 */
		public void initList() {
			// Comparing with the current adapter keeps a repeated call from resetting the list.
			if (internalView.getExpandableListAdapter() != adapter) {
				internalView.setAdapter(adapter);
			}
		}

		public BaseSectionListAdapter<G, C> getAdapter() {
			return adapter;
		}
	}
}
