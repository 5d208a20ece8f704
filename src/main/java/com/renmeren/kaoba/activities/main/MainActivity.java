/*
 * Runs the study tab: it adds MainFrag, titles the screen from the current exam library, builds a
 * sliding side menu and syncs category data. The first successful sync queues default library
 * downloads. onResume re-reads the current library, so choosing another one elsewhere retitles the
 * screen and syncs again. Results reach MainFrag through onActivityResult and the share helper
 * through onTabActivityResult.
 */
package com.renmeren.kaoba.activities.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.KBBaseActivity;
import com.renmeren.kaoba.afrag.FragLibSectionList;
import com.renmeren.kaoba.afrag.PreferenceUtil;
import com.renmeren.kaoba.afrag.ViewMenuHolder;
import com.renmeren.kaoba.afrag.file.KBDownMgr;
import com.renmeren.kaoba.contacts.MenuHelper;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.DataExchangeRsp;
import com.renmeren.kaoba.datacache.dto.DefaultQbanksItem;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.engine.KBEngineFactory;
import com.renmeren.kaoba.message.chat.util.IMUIUtils;
import com.renmeren.kaoba.uiutils.TitleCreatorFactory;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.update.UmengUpdateAgent;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.TaskCallback;

public class MainActivity extends KBBaseActivity implements OnTabActivityResultListener {

	MainFrag frag;

	/**
	 * Library whose name is shown in the title; sharaTiku and the contact-share result also use
	 * it.
	 */
	private ExamLib curLib;
	

	@Override
	protected void continueCreate(Bundle savedInstanceState) {
		super.continueCreate(savedInstanceState);
		updateTitle();
		addRightTitleButton(R.drawable.share, R.drawable.share);
		addLeftTitleButton(
				TitleCreatorFactory.getInstance().createTitleButton(this,
						getString(R.string.tab_curlib_edit)),
				R.string.tab_curlib_edit);

		frag = new MainFrag();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.root_layout, frag);
		ft.commit();

		initSlidingMenu();
		syncCategoryData();
		UmengUpdateAgent.b(false);
		UmengUpdateAgent.c(this);
	}

	private void syncCategoryData() {
		KBEngineFactory.getExamApi().syncData(this,
				new TaskCallback() {
					@Override
					public void onSuccess(Object data) {
						importDefaultLibs((DataExchangeRsp) data);
					}

					@Override
					public void onFailure(Object data) {
						logSyncFailure((Failure)data);
					}

					public void importDefaultLibs(DataExchangeRsp rsp) {
						Log.w("sunsheng", "syncCategoryData onSuccess");
						// The flag is set before the list is read, so defaults are queued at most
						// once, even when the list is empty or an item fails.
						if (!PreferenceUtil.getInstance().isDownLib()) {
							PreferenceUtil.getInstance().setDownLib(true);

							if (rsp.default_qbanks != null
									&& rsp.default_qbanks.size() != 0) {
								for (DefaultQbanksItem item : rsp.default_qbanks) {
									try {
										// A lib_id that is not a number throws here; the catch
										// skips just that item and the loop continues.
										long libId = Long.parseLong(item.lib_id);
										ExamLib lib = new ExamLib();
										lib.sec_category_id = item.category_id;
										lib.sec_category_name = item.title;
										lib.lib_id = libId;
										lib.name = item.name;
										lib.desc = item.desc;
										lib.url = item.url;
										KBDownMgr.startDownloadWithInfo(MainActivity.this, lib);
										Log.w("sunsheng", "syncCategoryData onSuccess"
												+ item.name);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}

					public void logSyncFailure(Failure failure) {
						Log.w("sunsheng", "syncCategoryData onFailure");
					}
				});
	}

	private void updateTitle() {
		ExamLib lib = ExamDbHelper.getInstance().getLibDao()
				.getLib(Long.valueOf(PreferenceUtil.getInstance().getCurLibId()));
		// Only a present library whose name differs from the cached one changes anything, so
		// resuming on the same library does no work.
		if (lib != null && (curLib == null || !TextUtils.equals(lib.name, curLib.name))) {
			curLib = lib;
			// The title is the text between 《 and 》. For example, "2014《会计基础》题库" gives "会计基础". It
			// falls back to empty when 《 or 》 is missing.
			int i = curLib.name.indexOf("《");
			// Stepping past 《 turns a missing 《 (index -1) into 0, which the i > 0 check rejects.
			i++;
			int j = curLib.name.indexOf("》");
			String title = "";
			if (i > 0 && j > i) {
				title = curLib.name.substring(i, j);
			}
			setTitle(title);

			syncCategoryData();
		}
	}
	
	// -----------------------------------滑动菜单-----------------------------------------

	private SlidingMenu menu;
	// 侧边栏数据
	private ViewMenuHolder mMenuHolder;

	@Override
	protected int titleType() {
		return 1;
	}

	@Override
	public void onTitleClicked(View v, int tag) {
		// Tags are the ids given when the buttons were added: R.drawable.share for the right
		// button and R.string.tab_curlib_edit for the left one.
		super.onTitleClicked(v, tag);
		switch (tag) {
		case R.drawable.share:
			menu.d(true);
			break;
		case R.string.tab_curlib_edit:
			FragLibSectionList.start(this);// 修改当前默认题库
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateTitle();
	}

	private void initSlidingMenu() {
		// The holder gets this activity's handler and supplies the menu view; it is released in
		// onDestroy.
		mMenuHolder = new ViewMenuHolder(MainActivity.this, handler);

		menu = new SlidingMenu(this);
		menu.setMode(1);
		menu.setTouchModeAbove(1);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, 1);
		menu.setMenu(mMenuHolder.getMenuView());
	}

	private MenuHelper menuHelper;

	public void sharaTiku() {
		// The helper is built once, with the parent activity as context and the name and
		// description of the library current at that time; later calls only refresh the share URL.
		// Nothing happens while curLib is null and no helper exists.
		if (menuHelper == null && curLib != null) {
			menuHelper = new MenuHelper(getParent(), curLib.name,
					curLib.desc, "");
		}

		if (menuHelper != null) {
			menuHelper.setShareContent(IMUIUtils.getLibShareUrl(curLib.lib_id));
			menuHelper.showMenu();
		}
	}

	@Override
	public void onBackPressed() {
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		mMenuHolder.release();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// MainFrag gets results first, then the base class.
		if (frag != null) {
			frag.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored. Request 106 shares the current library with
		// the contact in selected_dest_id, and is skipped when that id is missing (-1) or not
		// positive. Other requests go to the share helper if it exists.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 106:
				long id = data.getLongExtra("selected_dest_id", -1);
				if (id > 0) {
					IMUIUtils.shareToContact(MainActivity.this, id,
							IMUIUtils.buildLibShareMessage(curLib));
				}
				break;
			default:
				if (menuHelper != null) {
					menuHelper.handleActivityResult(requestCode, resultCode,
							data);
				}
				break;
			}
			break;
		}
	}
}
