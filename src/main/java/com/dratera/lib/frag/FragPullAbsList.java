/*
 * Pull-to-refresh list fragment that feeds loaded data into an adapter through a list-view proxy.
 * createProxy builds a PullToRefreshAbsListViewProxy and keeps it as absProxy. onCreateView then
 * adds the optional header, hands the subclass adapter to absProxy and routes item clicks to this
 * fragment. Load results go through onLoadSucessfully or onLoadFailed to absProxy. typeArgument
 * resolves the concrete item class from the subclass's generic declaration.
 */
package com.dratera.lib.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dratera.lib.R;
import com.dratera.lib.async.Failure;
import com.dratera.lib.list.BaseListAdapter;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.pulltorefresh.PullToRefreshAbsListViewProxy;
import com.dratera.lib.pulltorefresh.PullToRefreshProxy;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下拉刷新的列表页：K是翻页游标的类型，D是列表项的类型，V是列表视图的类型。
 * 加载结果交给onLoadSucessfully/onLoadFailed，由absProxy放进adapterToDisplay给出的适配器。
 */
public abstract class FragPullAbsList<K, D, V extends AbsListView> extends FragBasePull<K, V> {

	protected PullToRefreshAbsListViewProxy<K, D, V> absProxy;
	/**
	 * 列表项的类，取自子类给出的类型参数D，没有时为Object
	 */
	protected Class<?> clsItem;
	protected Class<?> clsView;

	protected abstract BaseListAdapter<D> adapterToDisplay(AbsListView listView);

	@Override
	protected int layoutResource() {
		return R.layout.pull_to_refresh_list;
	}

	/**
	 * 放在列表最前面的视图，null表示没有
	 */
	protected View getHeaderView() {
		return null;
	}

	@Override
	protected PullToRefreshProxy<K, V> createProxy() {
		absProxy = new PullToRefreshAbsListViewProxy<K, D, V>(pullView, cacheKey(), this);
		return absProxy;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// Index 1 is D; for class Foo extends FragPullAbsList<Long, Item, ListView>, clsItem
		// becomes Item.class.
		clsItem = typeArgument(getClass(), 1);
		// The header is added before the adapter is handed over, because older Android versions of
		// ListView accept headers only before setAdapter.
		View header = getHeaderView();
		if (header != null) {
			addHeaderView(header);
		}
		absProxy.setAdapter(adapterToDisplay(internalView));
		internalView.setOnItemClickListener(this);
		return root;
	}

	public void addHeaderView(View view) {
		((ListView) internalView).addHeaderView(view);
	}

	public void pullToRefresh() {
		pullProxy.refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Header rows added through addHeaderView carry no data, so a click on them yields null
		// and is skipped.
		Object item = parent.getItemAtPosition(position);
		if (item != null) {
			onItemClick(item);
		}
	}

	/**
	 * 点击了列表项(不含列表头)
	 */
	protected void onItemClick(Object item) {
	}

	protected void onLoadSucessfully(KBPageData<K, D> page) {
		absProxy.onPageLoaded(page);
	}

	public void onLoadSucessfully(List<D> data) {
		absProxy.onDataLoaded(data);
	}

	public void onLoadFailed(Failure failure) {
		// A null failure passes a null tip on to the proxy.
		absProxy.onLoadFailed(failure == null ? null : failure.tip);
	}

	/**
	 * FragPullAbsList第index个类型参数在cls中的实际类
	 */
	private static Class<?> typeArgument(Class<?> cls, int index) {
		// Walks from the runtime class up to FragPullAbsList and records, for each parameterized
		// superclass, which type variable maps to which actual argument. It then follows
		// FragPullAbsList's index-th variable through that map. Example: for class A<T> extends
		// FragPullAbsList<Long, T, ListView> and class B extends A<Item>, the map holds D->T and
		// T->Item, so D resolves to Item. A parameterized result is reduced to its raw class, and
		// a variable still unresolved gives Object.class.
		Map<TypeVariable<?>, Type> actual = new HashMap<TypeVariable<?>, Type>();
		while (cls != FragPullAbsList.class) {
			Type type = cls.getGenericSuperclass();
			cls = cls.getSuperclass();
			if (type instanceof ParameterizedType) {
				Type[] args = ((ParameterizedType) type).getActualTypeArguments();
				// These are the superclass's own type parameters, matching args position by
				// position.
				TypeVariable<?>[] vars = cls.getTypeParameters();
				for (int i = 0; i < vars.length; i++) {
					actual.put(vars[i], args[i]);
				}
			}
		}
		Type type = FragPullAbsList.class.getTypeParameters()[index];
		while (type instanceof TypeVariable && actual.containsKey(type)) {
			type = actual.get(type);
		}
		if (type instanceof ParameterizedType) {
			type = ((ParameterizedType) type).getRawType();
		}
		return type instanceof Class ? (Class<?>) type : Object.class;
	}
}
