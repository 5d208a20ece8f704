/*
 * Hosts four embedded activities in a TabHost run by a LocalActivityManager, with a custom
 * TabBarView drawing the buttons. A button tap reaches didSelectTabBar, which switches the TabHost
 * to the same index, so the order of the addTab calls must match the tabs list. Lifecycle calls
 * and activity results are forwarded to the embedded activities. A data observer keeps the message
 * tab's unread badge current, and creation may also show an update prompt and refresh cached
 * public menus.
 */
package com.renmeren.kaoba.activities.main;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.dianxinos.appupdate.UpdateArchiveInfo;
import com.dianxinos.appupdate.UpdateManager;
import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.NonSplashBaseActivity;
import com.renmeren.kaoba.activity.feed.FeedActivity;
import com.renmeren.kaoba.app.KBPreference;
import com.renmeren.kaoba.datacache.KVCacheUtil;
import com.renmeren.kaoba.im.HomeMsgActivity;
import com.renmeren.kaoba.im.IMClient;
import com.renmeren.kaoba.im.msg.MsgFeedListViewListener;
import com.renmeren.kaoba.update.GlobalConfigsMgr;
import com.renmeren.kaoba.update.UpdateHelper;
import com.renmeren.kaoba.utils.KBGlobalUtils;
import com.renmeren.kaoba.utils.UriMgr;
import com.renmeren.kaoba.views.HomeTabImageView;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.proto.pub.ZHPublic.ZHGetPublicOPMenuResponse;
import com.dratera.improtocol.proto.pub.ZHPublic.ZHPublicOPMenu;
import com.dratera.improtocol.transaction.IMTransaction;
import com.dratera.improtocol.transaction.IMTransactionListener;
import com.dratera.lib.data.DataObserver;
import com.dratera.lib.data.DataResolver;
import com.dratera.lib.tabpage.TabBarOnCreateListener;
import com.dratera.lib.tabpage.TabBarView;
import com.dratera.lib.tabpage.TabBarViewListener;
import com.dratera.lib.tabpage.ZHTabInfo;
import com.dratera.lib.util.DensityUtil;
import com.dratera.lib.util.MLog;

import java.util.ArrayList;
import java.util.List;

public class HomeTabActivity extends NonSplashBaseActivity implements
		UpdateHelper.Callback, TabBarOnCreateListener, TabBarViewListener {

	public static final String TAB_ID = "tab_id";
	/**
	 * Ids 1 to 4 are the tabs in display order; TAB_ID_LOGIN is not a tab and only makes
	 * onNewIntent finish this activity.
	 */
	public static final int TAB_ID_HOME = 1;
	public static final int TAB_ID_AGENCY = 2;
	public static final int TAB_ID_MESSAGE = 3;
	public static final int TAB_ID_MORE = 4;
	public static final int TAB_ID_LOGIN = 6;
	public static final int TAB_ID_MAX = 5;

	public static final String TAB_HOME = "社区";
	public static final String TAB_AGENCY = "学习";
	public static final String TAB_MESSAGE = "消息";
	public static final String TAB_MORE = "我";

	public static final String URI_BROWSE = "uri_to_browse";

	/**
	 * Five dp converted to pixels once, when the class loads.
	 */
	private static final int PADDING = DensityUtil.dip2px(5);

	private TabHost tabHost;
	/**
	 * It is assigned only in continueCreate.
	 */
	private TabBarView tabBar;
	LocalActivityManager mgrActivity;

	/**
	 * Brings the existing instance forward with CLEAR_TOP, or creates one, with the study tab
	 * selected: the tab id goes in the intent.
	 */
	public static void lunch(Context context) {
		Intent it = new Intent(context, HomeTabActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra(HomeTabActivity.TAB_ID, HomeTabActivity.TAB_ID_AGENCY);
		context.startActivity(it);
	}

	private ArrayList<ZHTabInfo> tabs;

	@SuppressWarnings("deprecation")
	@Override
	protected int layoutResId() {
		return R.layout.act_hometab;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void continueCreate(Bundle savedInstanceState) {
		super.continueCreate(savedInstanceState);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);

		// singleMode is true, so at most one embedded activity is resumed at a time; the lifecycle
		// overrides below forward to this manager.
		mgrActivity = new LocalActivityManager(this, true);
		// Passing the saved state lets embedded activities restore theirs; it precedes setup,
		// which hands this manager to the TabHost.
		mgrActivity.dispatchCreate(savedInstanceState);

		tabHost.setup(mgrActivity);
		tabHost.addTab(tabHost.newTabSpec(HomeTabActivity.TAB_HOME)
				.setIndicator(HomeTabActivity.TAB_HOME)
				.setContent(new Intent(this, FeedActivity.class)));

		tabHost.addTab(tabHost.newTabSpec(HomeTabActivity.TAB_AGENCY)
				.setIndicator(HomeTabActivity.TAB_AGENCY)
				.setContent(new Intent(this, MainActivity.class)));

		// The message tab's activity gets the all-messages fetcher and its title through extras.
		Intent msgIntent = new Intent(this, HomeMsgActivity.class);
		msgIntent.putExtra("fetcher_type", MsgFeedListViewListener.FETCHER_ALL);
		msgIntent.putExtra("title", getString(R.string.home_tab_msg));
		tabHost.addTab(tabHost.newTabSpec(HomeTabActivity.TAB_MESSAGE)
				.setIndicator(HomeTabActivity.TAB_MESSAGE).setContent(msgIntent));

		Intent more = new Intent(this, MoreActivity.class);
		tabHost.addTab(tabHost.newTabSpec(HomeTabActivity.TAB_MORE)
				.setIndicator(HomeTabActivity.TAB_MORE).setContent(more));

		tabBar = (TabBarView) findViewById(R.id.tab_bar);
		tabBar.setBottomIndicator(false);
		tabBar.setListener(this);
		tabBar.setCreateListener(this);
		tabs = new ArrayList<ZHTabInfo>();

		// createTabView and unSelectTabView show the icon held in arg1, while selectTabView casts
		// tag to the icon id shown when selected.
		tabs.add(new ZHTabInfo(HomeTabActivity.TAB_HOME,
				HomeTabActivity.TAB_ID_HOME, R.drawable.btn_tabbar_community,
				R.drawable.btn_tabbar_community_p));

		tabs.add(new ZHTabInfo(HomeTabActivity.TAB_AGENCY,
				HomeTabActivity.TAB_ID_AGENCY, R.drawable.btn_navi_study,
				R.drawable.btn_navi_study_p));

		tabs.add(new ZHTabInfo(HomeTabActivity.TAB_MESSAGE,
				HomeTabActivity.TAB_ID_MESSAGE, R.drawable.btn_tabbar_msg,
				R.drawable.btn_tabbar_msg_p));

		tabs.add(new ZHTabInfo(HomeTabActivity.TAB_MORE,
				HomeTabActivity.TAB_ID_MORE, R.drawable.btn_tabbar_user,
				R.drawable.btn_tabbar_user_p));

		tabBar.setTabs(tabs);
		// Without a TAB_ID extra this passes 0, which no tab uses.
		tabBar.selectTabById(getIntent().getIntExtra(HomeTabActivity.TAB_ID, 0));
		registerDataOB();
		updateMsgNum();
		if (KBGlobalUtils.hasUpdate(this)) {
			popupUpdate(false);
		}
		
		// 获取公共服务号菜单
		if (KBPreference.getInstance().isMenusExpired()) {
			getPublicMenus();
		}
	}
	
	/**
	 * On failure nothing is stored and the fetch time is left unchanged, so the menus stay expired
	 * and are fetched again on a later create.
	 */
	private void getPublicMenus() {
		IMClient.getInstance().getOfflineModule().fetchPublicMenus(this, new IMTransactionListener<ZHGetPublicOPMenuResponse>() {

			@Override
			public void onSuccess(IMTransaction transaction, ZHGetPublicOPMenuResponse response) {
				List<ZHPublicOPMenu> menus = response.getMenusList();
				MLog.log("getPublicMenus", "mens.size" + menus.size());
				if (menus != null) {
					for (ZHPublicOPMenu menu : menus) {
						// Each menu is cached as its serialized bytes under
						// String.valueOf(getPublicOPId()), stamped with the current time.
						KVCacheUtil.put(String.valueOf(menu.getPublicOPId()), menu.toByteArray(), System.currentTimeMillis());
						MLog.log("getPublicMenus", "id="+String.valueOf(menu.getPublicOPId()));
					}
				}
				KBPreference.getInstance().setLastMenusTime(System.currentTimeMillis());
			}

			@Override
			public void onFailure(IMTransaction transaction) {
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the tab activity currently shown gets the result, and only if it implements
		// OnTabActivityResultListener.
		Activity a = mgrActivity.getCurrentActivity();
		if (a instanceof OnTabActivityResultListener) {
			((OnTabActivityResultListener) a).onTabActivityResult(requestCode,
					resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A missing extra gives 0, which matches no case.
		int newTabId = intent.getIntExtra(HomeTabActivity.TAB_ID, 0);
		// The new intent is not stored with setIntent, so getIntent in onResume still returns the
		// intent this activity was created with.
		switch (newTabId) {
		case TAB_ID_HOME: // 社区
		case TAB_ID_AGENCY: // 学习
		case TAB_ID_MESSAGE: // 消息
		case TAB_ID_MORE: // 更多
			// Ids start at 1 and indices at 0, so TAB_ID_MESSAGE (3) selects index 2.
			tabBar.setSelectedIndex(newTabId - 1, false, false);
			break;
		case TAB_ID_LOGIN:
			navToLogin();
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		mgrActivity.dispatchResume();

		// A URI from the intent is opened once. Unmatched URIs (-1) and home-type URIs are not
		// opened, and the extra is removed either way so later resumes skip it.
		Uri uri = (Uri) getIntent().getParcelableExtra(URI_BROWSE);
		if (uri != null) {
			int type = UriMgr.getInstance().matchType(uri);
			if (type != -1 && type != UriMgr.homeType) {
				UriMgr.getInstance().openUri(this, uri.toString());
			}
			getIntent().removeExtra(URI_BROWSE);
		}
        // Every resume clears all of this app's notifications.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		// Embedded activities pause before this one; isFinishing tells them whether the parent is
		// finishing.
		mgrActivity.dispatchPause(isFinishing());
		super.onPause();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onStop() {
		mgrActivity.dispatchStop();
		super.onStop();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		unRegisterDataOB();
		// Any exception from destroying embedded activities is swallowed so super.onDestroy still
		// runs.
		try {
			mgrActivity.dispatchDestroy(isFinishing());
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Tab views by tab id, filled by createTabView; updateMsgNum finds nothing here until the bar
	 * has built its views.
	 */
	private final SparseArray<HomeTabImageView> tabViews = new SparseArray<HomeTabImageView>();

	@Override
	public View createTabView(TabBarView tab, ZHTabInfo model, int position) {
		HomeTabImageView tabView = new HomeTabImageView(this);
		tabView.setText(model.name);
		tabView.setImageView(model.arg1, -1);
		tabView.setPadding(0, PADDING, 0, PADDING);
		tabView.getTitleView().setTextColor(
				getResources().getColor(R.color.zh_tabbar_text_unselect));
		// Each tab gets a fifth of the screen width, for example 216 px on a 1080 px screen.
		int screenWidth = DensityUtil.getScreenWidth();
		tabView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / 5,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The model is kept as the view's tag because selectTabView and unSelectTabView read icons
		// back from it.
		tabView.setTag(model);
		tabViews.put(model.tabId, tabView);

		tabView.setBackgroundDrawable(null);
		tabView.setPadding(0, 0, 0, 0);
		return tabView;
	}

	@Override
	public void selectTabView(View view, ZHTabInfo toTab) {
		HomeTabImageView iv = (HomeTabImageView) view;
		ZHTabInfo tabInfo = (ZHTabInfo) view.getTag();
		iv.setImageView((Integer) tabInfo.tag, -1);
	}

	@Override
	public void unSelectTabView(View view) {
		HomeTabImageView iv = (HomeTabImageView) view;
		ZHTabInfo tabInfo = (ZHTabInfo) view.getTag();
		iv.setImageView(tabInfo.arg1, -1);
	}

	final void updateMsgNum() {
		// Recounts unread messages across all feeds on each call; the badge is only set once the
		// message tab view exists.
		int msgNum = DatabaseHelper.getHelper().getMsgFeedDao().getAllUnReadCount();
		HomeTabImageView view = tabViews.get(HomeTabActivity.TAB_ID_MESSAGE);
		if (view != null) {
			view.setUnreadCount(msgNum);
		}
	}

	@Override
	public boolean shouldSelectTab(TabBarView tabBar, ZHTabInfo toTab, int index) {
		return true;
	}

	@Override
	public void didSelectTabBar(TabBarView tabBar, ZHTabInfo toTab, int index) {
		tabHost.setCurrentTab(index);
	}

	@Override
	protected int titleType() {
		return 3;
	}

	private void unRegisterDataOB() {
		DataResolver.getInstance().unregisterObserver(mObMsg);
	}

	private void registerDataOB() {
		DataResolver.getInstance().registerObserver("msgfeeds", mObMsg);
		DataResolver.getInstance().registerObserver("msgfeed/#",
				mObMsg);
	}

	/**
	 * Watches the msgfeeds and msgfeed/# keys. Changes may arrive on any thread and badge updates
	 * touch views, so calls off the main thread are posted with runOnUiThread.
	 */
	DataObserver mObMsg = new DataObserver(handler) {

		@Override
		public void onChange(final Uri uri, Object data) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				handleChanged(uri, data);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handleChanged(uri, null);
					}
				});
			}
		}

		// Ignores uri and data, so the posted call can pass null; every change recomputes the
		// whole count.
		private void handleChanged(Uri uri, Object data) {
			updateMsgNum();
		}
	};

	private void navToLogin() {
		// Finishes with RESULT_OK, while exitApp uses RESULT_CANCELED, so the starting activity
		// can tell the two apart.
		setResult(RESULT_OK);
		finish();
	}

	private void exitApp() {
        setResult(RESULT_CANCELED,null);
        finish();
    }

    @Override
	public void onBackPressed() {
		// Back moves the whole task to the background instead of finishing, so the tabs keep their
		// state.
		moveTaskToBack(true);
	}

	private void popupUpdate(boolean isSilent) {
		UpdateManager um = UpdateManager.a(this);
		UpdateArchiveInfo updateArchiveInfo = um.q();
		boolean showTips = GlobalConfigsMgr.isNewVersionNotified(this);
		// Nothing is shown when no update info is available.
		if (updateArchiveInfo == null) {
			return;
		}
		if (isSilent || updateArchiveInfo.c == 1
				|| updateArchiveInfo.c == 2 || showTips) {
			// 删除提示信息
			if (showTips) {
				// When the new-version notification flag is set, notification 3 is cancelled and
				// the flag cleared before the prompt opens.
				NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				mNM.cancel(3);
				GlobalConfigsMgr.setNewVersionNotified(this, false);
			}

			UpdateHelper.showUpdate(this, !isSilent, this);
		}
	}

	@Override
	public void onUpdateShown(int updateType, boolean cancelled) {
		// Update type 2 ends through exitApp whether or not the prompt was cancelled.
		if (updateType == 2) {
			exitApp();
		}
	}

}
