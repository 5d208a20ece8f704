/*
 * Sets up the home screen: it adds a hidden banner strip to the passed container at index 1 and
 * returns an inflated button grid as the fragment view. On resume it shows the banner cached in
 * PreferenceUtil and requests a new one for the current library, throttled to once every three
 * minutes. A successful non-empty result is cached and handed to BannerManager. A DataObserver on
 * URI type 1 resets the timer so that check fetches at once. Clicking the banner opens its URL,
 * and each grid button needs a stored library before it launches a screen.
 */
package com.renmeren.kaoba.activities.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.CategoryActivity;
import com.renmeren.kaoba.activities.ExamRelatedActivity;
import com.renmeren.kaoba.afrag.FragLibExam;
import com.renmeren.kaoba.afrag.FragLibSectionList;
import com.renmeren.kaoba.afrag.FragLibStats;
import com.renmeren.kaoba.afrag.FragSubCategory;
import com.renmeren.kaoba.afrag.FragSubCategory.FavoExamSubListener;
import com.renmeren.kaoba.afrag.FragSubCategory.SectionExamSubListener;
import com.renmeren.kaoba.afrag.FragSubCategory.WrongExamSubListener;
import com.renmeren.kaoba.afrag.FragSubjectList;
import com.renmeren.kaoba.afrag.FragSubjectList.RandomDataListener;
import com.renmeren.kaoba.afrag.FragSubjectList.SeqDataListener;
import com.renmeren.kaoba.afrag.PreferenceUtil;
import com.renmeren.kaoba.afrag.UriMgr;
import com.renmeren.kaoba.banner.BannerManager;
import com.renmeren.kaoba.banner.KBBanner;
import com.renmeren.kaoba.banner.KBBannerData;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.engine.KBEngineFactory;
import com.dratera.lib.async.Failure;
import com.dratera.lib.data.DataObserver;
import com.dratera.lib.data.DataResolver;
import com.dratera.lib.frag.FragBase;
import com.dratera.lib.task.TaskCallback;

public class MainFrag_back extends FragBase implements View.OnClickListener {
	protected static final String TAG = "ss";
	private GridView gridView;
	private LinearLayout mBannerContainer;
	/**
	 * Gap of 180000 ms (3 × 60 × 1000) between successful banner loads. This class has no flag
	 * that skips it.
	 */
	private static final long BANNER_INTERVAL = 3 * 60 * 1000;
	/**
	 * Holds 0 until the first successful load, so the first check always passes. A failure leaves
	 * it unchanged, so the next call tries again.
	 */
	long mLastBannerReqTime = 0;
	BannerManager mBannerMgr;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The background and the banner strip go straight onto the passed container, so that
		// container must not be null here.
		container.setBackgroundResource(R.color.bg_app_common);

		// 如果当前没有题库信息,就需要去获取一下
		long libId = PreferenceUtil.getInstance().getCurLibId();

		// With no library row for the stored id, FragLibSectionList is started. The view is still
		// built in either case.
		ExamLib lib = ExamDbHelper.getInstance().getLibDao().getLib(libId);
		if (lib == null) {
			FragLibSectionList.start(getActivity());
		}

		mBannerContainer = new LinearLayout(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mBannerContainer.setLayoutParams(lp);
		mBannerContainer.setVisibility(View.GONE);
		
		// Index 1 places the strip after the container's first child. ViewGroup.addView throws
		// when the index exceeds the child count, so the container must already hold at least one
		// child.
		container.addView(mBannerContainer,1);
		mBannerContainer.setClickable(true);
		mBannerContainer.setOnClickListener(this);
		
		// With attachToRoot false, the container only supplies layout params. The returned view is
		// attached by the fragment manager.
		View view = inflater.inflate(R.layout.main_grid_view, container, false);
		// Every grid button shares this fragment as its listener, and onClick dispatches on view
		// id.
		view.findViewById(R.id.main_button_xszl).setOnClickListener(this);
		view.findViewById(R.id.main_button_lxzl).setOnClickListener(this);
		view.findViewById(R.id.main_button_sjst).setOnClickListener(this);
		view.findViewById(R.id.main_button_msst).setOnClickListener(this);
		view.findViewById(R.id.main_button_wddt).setOnClickListener(this);
		view.findViewById(R.id.main_button_wdsc).setOnClickListener(this);
		view.findViewById(R.id.main_button_zjlx).setOnClickListener(this);
		view.findViewById(R.id.main_button_gdss).setOnClickListener(this);
		view.findViewById(R.id.main_button_gdxt).setOnClickListener(this);
		// Must follow the creation of mBannerContainer, which the manager draws into.
		mBannerMgr = new BannerManager(getActivity(), mBannerContainer);

		// Registered under a single authority with the type-1 URI. onDestroyView unregisters it.
		DataResolver.getInstance().registerUriObserver("com.5kaoba",
				UriMgr.getInstance().getUri(1), mLibObserver);
		
		return view;
	}

	/**
	 * On a type-1 change, zeroing mLastBannerReqTime makes the following tryFetchBanner pass the
	 * interval check and request at once.
	 */
	private DataObserver mLibObserver = new DataObserver(handler) {
		@Override
		public void onChange(Uri uri, Object data) {
			if (UriMgr.getInstance().getUriType(uri.toString()) == 1) {
				mLastBannerReqTime = 0;
				tryFetchBanner();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Shows the cached banner first, then lets tryFetchBanner decide whether to send a
		// request.
		showBanner();

		Thread thread = new Thread() {
			public void run() {
			}
		};
		thread.start();
	}

	@Override
	public void onPause() {
		// Stops the banner manager while hidden. onResume sets the banner again from the cache if
		// one is stored.
		mBannerMgr.stop();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		DataResolver.getInstance().unregisterObserver(mLibObserver);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// The banner strip is recognised by identity and opens the URL of the item BannerManager
		// currently shows.
		if (v == mBannerContainer) {
			KBBannerData bannerData = mBannerMgr.getCurrentData();
			if (bannerData != null) {
				com.renmeren.kaoba.utils.UriMgr.getInstance().openUri(getActivity(), bannerData.url);
			}
			return;
		}
		// Each grid button needs a current library. Without one the user gets a toast,
		// FragLibSectionList is started, and the switch never runs.
		long libId = PreferenceUtil.getInstance().getCurLibId();

		ExamLib lib = ExamDbHelper.getInstance().getLibDao().getLib(libId);
		if (lib == null) {
			DialogUtil.showToast(getActivity(), "您还没有选定题库");
			FragLibSectionList.start(getActivity());
			return;
		}

		String libName = "";
		// Removes the outer 《 》 brackets. "《Foo》" gives first = 1 and last = 4, so libName =
		// "Foo". For "《》", last (1) is not greater than first (1), so libName stays "".
		if (lib.name.startsWith("《") && lib.name.endsWith("》")) {
			int first = lib.name.indexOf("《") + 1;
			int last = lib.name.indexOf("》");
			if (first > -1 && last > first) {
				libName = lib.name.substring(first, last);
			}
		} else {
			libName = lib.name;
		}

		Intent intent = null ;
		switch (v.getId()) {
		case R.id.main_button_lxzl:
			FragSubCategory.launch(getActivity(), libName,
					new SectionExamSubListener(PreferenceUtil.getInstance()
							.getCurLibId()));
			break;
		case R.id.main_button_sjst:	
			FragSubjectList
					.launch(getActivity(), libName, new RandomDataListener(lib.lib_id));

			break;
		case R.id.main_button_xszl:
			FragSubjectList
			.launch(getActivity(), libName, new SeqDataListener(lib.lib_id));
			
			break;
		case R.id.main_button_msst:
			FragLibExam.start(getActivity(), lib);
			
			break;
		case R.id.main_button_zjlx:
			// Opens FragLibStats for the library id stored in PreferenceUtil.
			FragLibStats.start(getActivity(), PreferenceUtil.getInstance().getCurLibId());
			break;
		case R.id.main_button_wddt:
			FragSubCategory.launch(getActivity(), "我的错题",
					new WrongExamSubListener(PreferenceUtil.getInstance()
							.getCurLibId()));
			break;
		case R.id.main_button_wdsc:
			FragSubCategory.launch(getActivity(), "我的收藏",
					new FavoExamSubListener(PreferenceUtil.getInstance()
							.getCurLibId()));
			break;
		case R.id.main_button_gdxt:
			CategoryActivity.launch(getActivity());
			break;
		case R.id.main_button_gdss:
			intent = new Intent(getActivity(),ExamRelatedActivity.class);
			intent.putExtra("origin_type", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void showBanner() {
		// getActivity() is used without a null check, so this must run while attached. A cached
		// banner is shown only if its list is non-empty.
		if (!getActivity().isFinishing()) {
			KBBanner banner = PreferenceUtil.getAppBanner();
			if (banner != null) {
				if (banner.list != null && banner.list.size() > 0) {
					mBannerMgr.setBanner(banner,0);
				}
			}
			tryFetchBanner();
		}
	}

	final void tryFetchBanner() {
		long libId = PreferenceUtil.getInstance().getCurLibId();
		// An id of -1 means no library is chosen, so nothing is requested.
		if (libId == -1) {
			return;
		}
		// Example: a last load 200000 ms ago gives 200000 > 180000, so a request is sent. At
		// 100000 ms, nothing is sent.
		if(System.currentTimeMillis() - mLastBannerReqTime > BANNER_INTERVAL){
		KBEngineFactory.getEngineApi().getBanner(getActivity(), libId, new TaskCallback() {
			@Override
			public void onSuccess(Object result) {
				onBannerLoaded((KBBanner) result);
			}

			@Override
			public void onFailure(Object error) {
				onBannerFailed((Failure) error);
			}

			public void onBannerFailed(Failure error) {
			}

			public void onBannerLoaded(KBBanner result) {
				// A null result or a detached fragment drops the answer. Any non-null result
				// restarts the timer, even with an empty list, but only a non-empty one replaces
				// the cached and shown banner.
				if (result != null && getActivity() != null) {
					mLastBannerReqTime = System.currentTimeMillis();
					if (result.list != null && result.list.size() > 0) {
						PreferenceUtil.setAppBanner(result);
						mBannerMgr.setBanner(result,0);
					}
				}
			}
		});
		}
	}
}
