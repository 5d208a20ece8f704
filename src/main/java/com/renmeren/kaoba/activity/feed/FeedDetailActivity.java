/*
 * Base for detail screens that show several tabbed lists inside one ListView. createListAdapter
 * gathers the subclass adapters plus a LoadingAdapter into a group adapter that shows one of them
 * at a time, and keeps each adapter's load state in an AdapterHolder keyed by the adapter.
 * Selecting a tab switches the current adapter and keeps the in-list tab bar and its sticky copy
 * on the same tab. On a tab's first visit, the loading adapter is shown and the subclass is asked
 * to load through onAdapterActivated; the subclass reports back through onLoadSuccess or
 * onLoadFailed, and paging requests reach requestPage. A scroll listener shows the sticky bar once
 * the list scrolls past its top, and a transparent footer pads short lists.
 */
package com.renmeren.kaoba.activity.feed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.dratera.lib.async.Failure;
import com.dratera.lib.list.BaseGroupListAdapter;
import com.dratera.lib.list.BaseListAdapter;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.pulltorefresh.PullToRefreshBase.OnFlingListener;
import com.dratera.lib.tabpage.TabBarOnCreateListener;
import com.dratera.lib.tabpage.TabBarView;
import com.dratera.lib.tabpage.TabBarViewListener;
import com.dratera.lib.tabpage.ZHTabInfo;
import com.dratera.lib.util.DensityUtil;
import com.dratera.lib.util.MLog;
import com.dratera.lib.view.ImageText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class FeedDetailActivity extends BaseAbsListActivity implements
		View.OnClickListener, TabBarOnCreateListener, TabBarViewListener {

	public static final String EXTRA_SHOW_FROM_TAB = "show_from_tab";

	private static final String LOG_TAG = "分享详情";

	private static final int DEFAULT_SPAN = 3;
	/**
	 * Number of divider heights subtracted in addFooterPadding.
	 */
	private static final int DIVIDER_MULTIPLIER = 4;

	public boolean showFromTab = false;
	
	protected BaseListAdapter<?> currentAdapter;
	protected BaseGroupListAdapter groupAdapter;

	/**
	 * One load-state record per adapter object, filled in createListAdapter and looked up on every
	 * tab switch and load result.
	 */
	protected final HashMap<BaseListAdapter<?>, AdapterHolder> adapterHolders = new HashMap<BaseListAdapter<?>, AdapterHolder>();
	protected ProgressDialog progressDialog;
	protected ArrayList<String> tabNames;
	protected HashMap<String, Integer> tabIndexMap;
	protected LoadingAdapter loadingAdapter;

	protected TabBarView tabBar;
	private TabBarView stickyTabBar;

	protected Dialog dialog;
	LinearLayout tabLayout;

	protected View bottomView;
	protected RelativeLayout bottomBar;
	protected Button sendButton;
	protected EditText commentInput;

	protected abstract ArrayList<BaseListAdapter<?>> createAdapters(AbsListView listView);

	/**
	 * 每个Adapter的加载状态
	 */
	static class AdapterHolder {
		/**
		 * True once the last page has arrived; the footer then shows "no more" for this adapter.
		 */
		public boolean reachEnd;
		/**
		 * Set on the first selection of the tab, so the first page is requested only once.
		 */
		public boolean activated;
		/**
		 * When true, the list drops its divider while this adapter is shown.
		 */
		public boolean hideDivider;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// refreshProxy exists here because super.onCreate has already built it.
		refreshProxy.initFooter();
		initViews();
		addFooterPadding();
		
		if (getIntent().getBooleanExtra(EXTRA_SHOW_FROM_TAB, false)) {
			// When opened from a tab, the list scrolls so position 1 sits 60dp below the top.
			int padTop = DensityUtil.dip2px(60);
			((ListView) contentView).setSelectionFromTop(1, padTop);
		}
	}

	private void initViews() {
		progressDialog = DialogUtil.createCancelableProgressDialog(this);
		progressDialog.setMessage("请稍候...");

		tabIndexMap = new HashMap<String, Integer>();
		tabNames = new ArrayList<String>();

		tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
		((ListView) contentView)
				.setOnCreateContextMenuListener(this);
		
		stickyTabBar = (TabBarView) findViewById(R.id.tab_bar_sticky);
		stickyTabBar.setBottomDividerColor(getResources().getColor(R.color.divider_blue));

		refreshView.setOnFlingListener(new OnFlingListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// A sum of zero means no rows are visible, so the sticky bar is hidden.
				if ((firstVisibleItem + visibleItemCount) > 0) {
					if (firstVisibleItem > 0) {
						// Tab 固定在屏幕中持续显示
						stickyTabBar.setVisibility(View.VISIBLE);
					} else {
						// At the first row, the sticky bar shows only once that row's top has
						// scrolled above the list: a top of -5 shows it, a top of 0 hides it.
						View firstChild = view.getChildAt(0);
						int offset = firstChild.getTop();
						if (offset >= 0) {
							stickyTabBar.setVisibility(View.INVISIBLE);
						} else {
							stickyTabBar.setVisibility(View.VISIBLE);
						}
					}
				} else {
					stickyTabBar.setVisibility(View.INVISIBLE);
				}

			}

		});

		//底部的输入栏
		bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
		sendButton = (Button) findViewById(R.id.send_btn);
		commentInput = (EditText) findViewById(R.id.comment_input);

	}

	@Override
	protected int getLayoutId() {
		return R.layout.feed_detail;
	}

	protected void addTab(String tabName, int resId) {
		// The name maps to a resource id, and tabNames keeps insertion order.
		tabIndexMap.put(tabName, resId);
		tabNames.add(tabName);
	}

	protected void clearTabs() {
		tabIndexMap.clear();
		tabNames.clear();
	}

	/**
	 * 添加透明的底部布局，填充剩下的屏幕空间
	 */
	private void addFooterPadding() {

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Screen height minus a fixed 147 px, 25dp and 45dp (each rounded to px) and four divider
		// heights, then minus the list padding. Example: height 1280, density 2 and divider 2 give
		// 1280-147-50-90-8 = 985 before padding.
		int restHeight = dm.heightPixels - 147 - (int) (25 * dm.density + 0.5f)
				- (int) (dm.density * 45 + 0.5f) - ((ListView) contentView).getDividerHeight() * DIVIDER_MULTIPLIER;

		int padTop = ((ListView) contentView).getListPaddingTop();
		int padBottom = ((ListView) contentView).getListPaddingBottom();
		restHeight = restHeight - (padTop + padBottom);

		View footerView = new View(this);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				ListView.LayoutParams.MATCH_PARENT, restHeight);
		footerView.setLayoutParams(layoutParams);

		((ListView) contentView).addFooterView(footerView);
		((ListView) contentView).setFooterDividersEnabled(false);

	}

	@Override
	public final void loadNormal() {

	}

	@Override
	public void loadMore(Object param) {
		// The proxy's paging parameter is cast to String and used as the next page's URL.
		loadPage((String) param);
	}

	public final void loadPage(String url) {
		// Paging always targets the adapter of the tab currently selected.
		requestPage(url, currentAdapter);
	}

	@Override
	public BaseListAdapter<Object> createListAdapter(AbsListView listView) {
		ArrayList<BaseListAdapter<?>> adapters = createAdapters(listView);

		// 为每个Adapter创建状态记录
		for (BaseListAdapter<?> adapter : adapters) {
			AdapterHolder holder = new AdapterHolder();
			holder.hideDivider = false;
			adapterHolders.put(adapter, holder);
		}

		loadingAdapter = new LoadingAdapter(null, listView, null);
		// The loading adapter is appended last, so index 0 stays the first subclass adapter; if
		// the subclass returned none, get(0) yields the loading adapter.
		adapters.add(loadingAdapter);

		groupAdapter = new BaseGroupListAdapter(null, listView, adapters);

		// 设置默认展示的Adapter
		currentAdapter = adapters.get(0);

		return groupAdapter;
	}

	protected ImageText createIconButton(String text, int iconRes,
			View.OnClickListener listener) {
		ImageText it = new ImageText(this);
		it.textView.setTextSize(12.0f);
		it.textView.setTextColor(Color.WHITE);
		it.setImageView(iconRes, 54);
		it.setText(text);
		it.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		it.setOnClickListener(listener);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		it.setLayoutParams(params);

		return it;
	}

	@Override
	public void selectTabView(View view, ZHTabInfo t) {
		TextView tv = (TextView) view;
		tv.setTextColor(getResources().getColor(R.color.green));
	}

	@Override
	public void unSelectTabView(View view) {
		TextView tv = (TextView) view;
		tv.setTextColor(getResources().getColor(R.color.blue_txt));
	}

	@Override
	public View createTabView(TabBarView tab, ZHTabInfo tabInfo, int index) {
		TextView view = new TextView(this);
		
		int hPadding = DensityUtil.dip2px(10);
		view.setPadding(hPadding, 0, hPadding, 0);
		view.setTextSize(18.0f);
		view.setTextColor(getResources().getColor(R.color.blue_txt));
		
		
		String name = tabInfo.name;
		// 处理字符串左右对称之用
		name = "   " + name + "   ";
		view.setText(name);

		return view;
	}

	@Override
	public boolean shouldSelectTab(TabBarView tab, ZHTabInfo tabInfo, int index) {
		return true;
	}

	@Override
	public void didSelectTabBar(TabBarView tab, ZHTabInfo tabInfo, int index) {
		// Each tab's tag must be one of the adapters from createAdapters so that a holder exists
		// for it.
		currentAdapter = (BaseListAdapter<?>) tabInfo.tag;
		
		AdapterHolder holder = adapterHolders.get(currentAdapter);
		// Only a bar whose index differs is re-selected, so a choice made on one bar is mirrored
		// on the other without repeating it on itself.
		if (tabBar.getSelectedIndex() != index) {
			tabBar.selectTabById(tabInfo.tabId);
		}
		if (stickyTabBar.getSelectedIndex() != index) {
			stickyTabBar.selectTabById(tabInfo.tabId);
		}

		// 如果该Adapter还没有加载过，则显示"处理中..."的状态。
		if (!holder.activated) {
			groupAdapter.setCurrentAdapter(loadingAdapter);
			holder.activated = true;
			onAdapterActivated(currentAdapter);
			refreshProxy.showNoMoreFooter();
		} else if (groupAdapter.getCurrentAdapter() != loadingAdapter){
			groupAdapter.setCurrentAdapter(currentAdapter);
			if(holder.reachEnd)
				refreshProxy.showNoMoreFooter();
			else
				refreshProxy.showMoreFooter();
		}
		
		if (holder.hideDivider) {
			((ListView) contentView).setDivider(null);
		}else {
			((ListView) contentView).setDivider(null);
			((ListView) contentView)
					.setDivider(getResources().getDrawable(R.drawable.feed_list_divider));
			((ListView) contentView)
					.setDividerHeight( DensityUtil.dip2px(0.7f));
		}
	}

	/**
	 * 需要子类重写：加载Adapter首页时调用。
	 * 
	 * @param adapter
	 */
	protected void onAdapterActivated(BaseListAdapter<?> adapter) {

	}

	/**
	 * 需要子类重写：加载更多时调用。
	 * 
	 * @param url
	 * @param adapter
	 */
	protected void requestPage(String url, BaseListAdapter<?> adapter) {

	}

	/**
	 * Shows loading and requests again without touching the activated flag, for example to reload
	 * a tab.
	 */
	protected void showAdapter(BaseListAdapter<?> adapter) {
		groupAdapter.setCurrentAdapter(loadingAdapter);
		onAdapterActivated(adapter);
	}

	/**
	 * 子类需要至少有一个Adapter，并且调用onLoadSuccess，来激活Adapter从loadingAdapater到currentAdapter。
	 * 
	 * @param adapter
	 * @param data
	 */
	protected void onLoadSuccess(BaseListAdapter<?> adapter,
			KBPageData<String, ?> data) {
		MLog.debug(LOG_TAG, "onLoadSuccessfully " + adapter.toString());

		// The refresh spinner stops first, whatever the outcome.
		refreshProxy.onRefreshComplete();
		AdapterHolder holder = adapterHolders.get(adapter);
		// Null data marks the adapter as finished; holders are created on demand for adapters that
		// were not registered in createListAdapter.
		if (data != null) {
			if (holder == null) {
				holder = new AdapterHolder();
				adapterHolders.put(adapter, holder);
			}
			
			holder.reachEnd = data.page_is_last;
			adapter.addItems((List<?>) data.data);
		}else {
			holder.reachEnd = true;
		}

		// 显示加载完成状态的adapter
		if (groupAdapter.getCurrentAdapter() == loadingAdapter) {
			MLog.debug(LOG_TAG, "onLoadSuccessfully, show " + adapter.toString());
			groupAdapter.setCurrentAdapter(currentAdapter);

			if(holder.reachEnd)
				refreshProxy.showNoMoreFooter();
			else
				refreshProxy.showMoreFooter();
		}
	}

	protected void onLoadFailed(BaseListAdapter<?> adapter, Failure failure) {
		// The "more" footer stays up so paging can be retried, and the loading adapter shows its
		// error state.
		refreshProxy.showMoreFooter();
		showFailure(failure);
		loadingAdapter.showError();
	}

	/**
	 * Both bars are updated so the sticky copy matches the in-list bar.
	 */
	protected void setTabTitle(int index, String title) {
		((TextView) tabBar.getTabView(index)).setText(title);
		((TextView) stickyTabBar.getTabView(index)).setText(title);
	}

	/**
	 * Both bars receive the same tabs and use this activity to build and select them.
	 */
	protected void setTabs(ArrayList<ZHTabInfo> tabs) {
		tabBar.setCreateListener(this);
		tabBar.setListener(this);
		tabBar.setTabs(tabs);
		stickyTabBar.setCreateListener(this);
		stickyTabBar.setListener(this);
		stickyTabBar.setTabs(tabs);
	}

	protected void selectTab(int index) {
		// Only the in-list bar is set; the sticky bar follows through didSelectTabBar.
		tabBar.setSelectedIndex(index, true, true);
	}

	@Override
	protected View getHeaderView() {
		return null;
	}

	@Override
	public boolean shouldRefreshingHeaderOnStart() {
		return false;
	}

	@Override
	protected int titleType() {
		return 1;
	}

	protected void showProgress() {
		// Guarded so that repeated calls neither stack nor fail on an already closed dialog.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	protected void hideProgress() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		
	}
}
