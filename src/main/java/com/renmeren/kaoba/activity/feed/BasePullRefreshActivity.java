/*
 * Base for screens whose layout holds a pull-to-refresh view with id listview. onCreate inflates
 * the subclass layout and takes the inner refreshable view. It then builds the proxy through
 * createProxy, which is fed by the getCacheKey and getPullableView hooks, applies the optional
 * start id and calls create. The activity itself is the proxy's refresh listener.
 */
package com.renmeren.kaoba.activity.feed;

import android.os.Bundle;
import android.view.View;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.KBBaseActivity;
import com.dratera.lib.pulltorefresh.PullRefeshListener;
import com.dratera.lib.pulltorefresh.PullToRefreshBase;
import com.dratera.lib.pulltorefresh.PullToRefreshProxy;
import com.dratera.lib.pulltorefresh.PullableView;

public abstract class BasePullRefreshActivity<K, V extends View> extends KBBaseActivity implements PullRefeshListener<K> {

	protected PullToRefreshBase<V> refreshView;
	protected PullToRefreshProxy<K, V> refreshProxy;
	protected V contentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		
		// Unchecked cast: the layout's listview must be a PullToRefreshBase wrapping a view of
		// type V.
		refreshView = (PullToRefreshBase<V>) findViewById(R.id.listview);
		contentView = refreshView.getRefreshableView();
		
		refreshProxy = createProxy();
		
		long startId = getStartId();
		// A negative id means "not set"; the default of -1 skips setStartId.
		if (startId >= 0) {
			refreshProxy.setStartId(startId);
		}
		
		refreshProxy.setBackground(2131165188);
		refreshProxy.create();
	}

	/**
	 * 返回起始ID，小于0时不设置
	 * 
	 * @return
	 */
	public long getStartId() {
		return -1;
	}

	@Override
	public void onDestroy() {
		// The proxy is torn down before the base activity is destroyed.
		refreshProxy.destroy();
		super.onDestroy();
	}

	protected void reloadData() {
		refreshProxy.refresh();
	}
	
	protected String getCacheKey() {
		return null;
	}
    /**
     * 返回需要交给刷新代理的PullableView，默认不设置
     * @return PullableView
     */
	protected PullableView getPullableView() {
		return null;
	}
	
	protected PullToRefreshProxy<K, V> createProxy() {
		PullToRefreshProxy<K, V> proxy = new PullToRefreshProxy<K, V>(refreshView, getCacheKey(), this);
		proxy.setPullableView(getPullableView());
		return proxy;
	}
	
	@Override
	public boolean shouldRefreshingHeaderOnStart() {
		return true;
	}

	protected abstract int getLayoutId();
}
