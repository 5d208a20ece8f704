/*
 * Base fragment for pull-to-refresh screens. onCreateView inflates the subclass layout, finds the
 * pull view by pull_refresh_list and takes its refreshable inner view. It then builds the proxy
 * through createProxy and lets an optional PullConfigable adjust both views. onActivityCreated
 * starts the proxy with create, and onDestroyView destroys the proxy and releases the config
 * before the base teardown. loadMore, loadRefreshMore and the start-header flag are defaults for
 * subclasses to override.
 */
package com.dratera.lib.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dratera.lib.R;
import com.dratera.lib.pulltorefresh.PullRefeshListener;
import com.dratera.lib.pulltorefresh.PullToRefreshBase;
import com.dratera.lib.pulltorefresh.PullToRefreshProxy;

/**
 * 下拉刷新页面的基类。layoutResource给出的布局中，id为pull_refresh_list的PullToRefreshBase是下拉视图，
 * 其中的内容视图是internalView；视图建好后由pullProxy在onActivityCreated开始第一次刷新。
 */
public abstract class FragBasePull<K, V extends View> extends FragBase implements
		PullRefeshListener<K>, AdapterView.OnItemClickListener {

	protected PullToRefreshBase<V> pullView;
	public V internalView;
	public PullToRefreshProxy<K, V> pullProxy;
	private PullConfigable<V> pullConfig;

	protected abstract int layoutResource();

	/**
	 * 缓存数据用的键，null表示不缓存
	 */
	protected String cacheKey() {
		return null;
	}

	protected PullToRefreshProxy<K, V> createProxy() {
		return new PullToRefreshProxy<K, V>(pullView, cacheKey(), this);
	}

	/**
	 * The config must be set before onCreateView to reach the new views; it is released again in
	 * onDestroyView.
	 */
	public void setPullConfiguableListener(PullConfigable<V> config) {
		pullConfig = config;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(layoutResource(), container, false);
		pullView = (PullToRefreshBase<V>) root.findViewById(R.id.pull_refresh_list);
		internalView = pullView.getRefreshableView();
		// createProxy runs only after pullView and internalView are assigned, because subclass
		// proxies are built around pullView and read it in their constructors.
		pullProxy = createProxy();
		if (pullConfig != null) {
			pullConfig.config(pullView, internalView);
		}
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pullProxy.create();
	}

	@Override
	public void onDestroyView() {
		pullProxy.destroy();
		if (pullConfig != null) {
			pullConfig.release();
		}
		super.onDestroyView();
	}

	@Override
	public void loadMore(K param) {
	}

	/**
	 * 交给页面的缓存数据和它的时间
	 */
	public void loadRefreshMore(Object object, long dataTime) {
	}

	@Override
	public boolean shouldRefreshingHeaderOnStart() {
		return true;
	}
}
