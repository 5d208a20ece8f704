/*
 * Builds the home screen as one vertical list inside a ScrollView: a banner strip that starts
 * hidden, then an inflated grid of buttons that includes a container for recommended channels. On
 * resume it shows the banner cached in PreferenceUtil and may ask KBEngineFactory for a fresh one
 * for the current library. A successful fetch caches the banner and rebuilds the channel container
 * with one image per OmUser entry and three MainChannelView blocks. All clicks go through onClick:
 * OmUser images open an agency screen, the banner opens its URL, and each grid button first needs
 * a stored library. The library observer and onActivityResult set isUpdate, which lets a fetch
 * skip the three-minute throttle.
 */
package com.renmeren.kaoba.activities.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.CategoryActivity;
import com.renmeren.kaoba.activities.CourseListActivity;
import com.renmeren.kaoba.activities.ExamRelatedActivity;
import com.renmeren.kaoba.afrag.ActLibManage;
import com.renmeren.kaoba.afrag.FragLibExam;
import com.renmeren.kaoba.afrag.FragLibSectionList;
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
import com.renmeren.kaoba.banner.OmUser;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.engine.KBEngineFactory;
import com.renmeren.kaoba.views.MainChannelView;
import com.dratera.lib.async.Failure;
import com.dratera.lib.bitmap.ImageWorkFactory;
import com.dratera.lib.data.DataObserver;
import com.dratera.lib.data.DataResolver;
import com.dratera.lib.frag.FragBase;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.util.DensityUtil;

public class MainFrag extends FragBase implements View.OnClickListener {
	protected static final String TAG = "ss";
	private GridView gridView;
	private LinearLayout mBannerContainer;
	/**
	 * Minimum gap between banner loads in milliseconds: 3 * 60 * 1000 = 180000, which is three
	 * minutes.
	 */
	private static final long BANNER_INTERVAL = 3 * 60 * 1000;
	/**
	 * Time of the last successful banner load. At 0, currentTimeMillis() - 0 is far above the
	 * interval, so the first check always sends a request. Only onBannerLoaded sets it, so a
	 * failed request does not start the throttle.
	 */
	long mLastBannerReqTime = 0;
	/**
	 * Created in onCreateView with mBannerContainer and stopped in onPause. onClick asks it which
	 * banner item is current.
	 */
	BannerManager mBannerMgr;
	private LinearLayout main_channel_view;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The ScrollView is the returned root. It wraps one vertical LinearLayout so the banner,
		// grid and channels scroll as one column.
		ScrollView scroll = new ScrollView(getActivity());
		scroll.setBackgroundResource(R.color.bg_app_common);
		scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(layout);
		
		// 如果当前没有题库信息,就需要去获取一下
		long libId = PreferenceUtil.getInstance().getCurLibId();

		// If no library row exists for the stored id, FragLibSectionList is started at once. The
		// view is still built in either case.
		ExamLib lib = ExamDbHelper.getInstance().getLibDao().getLib(libId);
		if (lib == null) {
			FragLibSectionList.start(getActivity());
		}

		mBannerContainer = new LinearLayout(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mBannerContainer.setLayoutParams(lp);
		// Starts GONE, so an empty strip takes no space before banner data is set.
		mBannerContainer.setVisibility(View.GONE);
		layout.addView(mBannerContainer);
		mBannerContainer.setClickable(true);
		// The strip itself is the click target. onClick recognises it by identity and opens the
		// URL of the item BannerManager currently shows.
		mBannerContainer.setOnClickListener(this);
		
		
		// Inflated with a null parent, so the XML root's layout_ attributes are ignored and
		// addView gives it the LinearLayout's default params.
		main_channel_view = (LinearLayout) inflater.inflate(R.layout.main_grid_view, null);
		layout.addView(main_channel_view);
		
		// Every button shares this fragment as its listener, and onClick dispatches on view id.
		main_channel_view.findViewById(R.id.main_button_xszl).setOnClickListener(this);
		main_channel_view.findViewById(R.id.main_button_lxzl).setOnClickListener(this);
		main_channel_view.findViewById(R.id.main_button_msst).setOnClickListener(this);
		main_channel_view.findViewById(R.id.main_button_sjst).setOnClickListener(this);
		main_channel_view.findViewById(R.id.main_button_wddt).setOnClickListener(this);
		main_channel_view.findViewById(R.id.main_button_wdsc).setOnClickListener(this);
		main_channel_view.findViewById(R.id.main_button_zjlx).setOnClickListener(this);
		main_channel_view.findViewById(R.id.main_button_gdss).setOnClickListener(this);
		main_channel_view.findViewById(R.id.main_button_gdxt).setOnClickListener(this);
		// holds the recommended channels added after the banner is loaded
		channelContainer = (LinearLayout) main_channel_view.findViewById(R.id.main_channel_container);
		main_channel_view.findViewById(R.id.main_button_video).setOnClickListener(this);
		main_channel_view.findViewById(R.id.main_button_shiting).setOnClickListener(this);
		// Must come after mBannerContainer is built, because the manager is handed that container.
		mBannerMgr = new BannerManager(getActivity(), mBannerContainer);

		// The same observer is registered under two authorities with the type-1 URI, so a change
		// reported under either one reaches it. onDestroyView unregisters it by observer.
		DataResolver.getInstance().registerUriObserver("com.5kaoba",
				UriMgr.getInstance().getUri(1), mLibObserver);
		DataResolver.getInstance().registerUriObserver(UriMgr.AUTHORITY,
				UriMgr.getInstance().getUri(1), mLibObserver);
		
		return scroll;
	}

	/**
	 * Only URI type 1 matters. Zeroing mLastBannerReqTime is enough to pass the interval check for
	 * this call. isUpdate, set afterwards, keeps later calls unthrottled until a successful load
	 * clears it.
	 */
	private DataObserver mLibObserver = new DataObserver(handler) {
		@Override
		public void onChange(Uri uri, Object data) {
			if (UriMgr.getInstance().getUriType(uri.toString()) == 1) {
				mLastBannerReqTime = 0;
				tryFetchBanner();
				isUpdate=true;
			}
		}
	};

	/**
	 * Lets tryFetchBanner bypass the interval check. The library observer or an OK result for
	 * request 1001 sets it, and only onBannerLoaded clears it.
	 */
	boolean isUpdate=false;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No fetch happens here. The flag only marks the data as changed, and the next
		// tryFetchBanner, such as the one from onResume, then requests regardless of the timer.
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			isUpdate = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Shows the cached banner first, then lets tryFetchBanner decide whether to go to the
		// network.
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
		// Matches the registrations in onCreateView, so change notices stop once the view is gone.
		DataResolver.getInstance().unregisterObserver(mLibObserver);
		super.onDestroyView();
	}
	
	/**
	 * Filled by findViewById in onCreateView, then emptied and refilled on each onBannerLoaded.
	 */
	LinearLayout channelContainer;
	@Override
	public void onClick(View v) {
		// Images added in onBannerLoaded carry their OmUser as the tag. They are checked before
		// the banner and before the library check, so they open even when no library is chosen.
		if(v instanceof ImageView && v.getTag() instanceof OmUser){
			OmUser omuser = (OmUser) v.getTag();
			Intent intent = new Intent(getActivity(),AgencyDetailActivity.class);
			intent.putExtra("id", omuser.public_id);
			intent.putExtra("key_title", omuser.public_name);
			startActivity(intent);
			return;
		}else if (v == mBannerContainer) {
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
		// "Foo". For "《A》B《C》", indexOf finds the first 》 at 2, giving "A". For "《》", last is 1,
		// which is not greater than first (also 1), so libName stays "".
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
		// The three FragSubCategory launches read the library id from PreferenceUtil again, while
		// the two subject lists use lib.lib_id from the row loaded above.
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
			intent = new Intent(getActivity(),ActLibManage.class);
			getActivity().startActivity(intent);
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
		// Both course buttons open CourseListActivity with public_id 0L. They differ only in
		// is_shipin: 1 here, 0 in the next case.
		case R.id.main_button_video:{
			Intent courseActivity = new Intent(getActivity(),CourseListActivity.class);
			courseActivity.putExtra("public_id", 0L);
			courseActivity.putExtra("is_shipin", 1);
			startActivity(courseActivity);
			break;
		}
		case R.id.main_button_shiting:{
			Intent courseActivity = new Intent(getActivity(),CourseListActivity.class);
			courseActivity.putExtra("public_id", 0L);
			courseActivity.putExtra("is_shipin", 0);
			startActivity(courseActivity);
			break;
		}
		default:
			break;
		}
	}

	private void showBanner() {
		// getActivity() is used without a null check, so this must run while attached, as it does
		// from onResume.
		if (!getActivity().isFinishing()) {
			// Shows an earlier successful banner so the strip has content before the network
			// answers. A cached banner with an empty list is skipped.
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
		// An id of -1 means no library is chosen, so no request is sent.
		if (libId == -1) {
			return;
		}
		// Example: if the last load was 120000 ms ago, 120000 is not greater than 180000, so no
		// request is made unless isUpdate is true.
		if(System.currentTimeMillis() - mLastBannerReqTime > BANNER_INTERVAL || isUpdate){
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
				// The fragment may detach before the callback arrives. A null result or a missing
				// activity drops the answer and leaves the timestamp unchanged.
				if (result != null && getActivity() != null) {
					// Set for any non-null result, even one with an empty list, so an empty answer
					// still throttles for three minutes.
					mLastBannerReqTime = System.currentTimeMillis();
					if (result.list != null && result.list.size() > 0) {
						// Only a non-empty banner is cached and shown. An empty one leaves the
						// earlier banner in place.
						PreferenceUtil.setAppBanner(result);
						mBannerMgr.setBanner(result,0);
					}
					// Clears the views from the previous load so repeated loads do not stack
					// duplicate channels.
					if(channelContainer.getChildCount() != 0)
						channelContainer.removeAllViews();
					
					// Cleared here, so the next call falls back to the interval check.
					isUpdate = false;
					if(result.omuser != null && result.omuser.size() != 0){
						for(int i = 0 ; i < result.omuser.size();i++){
							ImageView omimageView = new ImageView(getActivity());
							// Height is one eighth of the screen width: 1080 px wide gives 135 px.
							// Width matches the parent.
							LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getScreenWidth()/(2*4));
							ImageWorkFactory.getImageWorker().loadImage(result.omuser.get(i).url,omimageView,R.drawable.default_main_channel);
							omimageView.setScaleType(ImageView.ScaleType.FIT_XY);
							omimageView.setTag(result.omuser.get(i));
							omimageView.setOnClickListener(MainFrag.this);
							para.leftMargin = para.rightMargin = DensityUtil.dip2px(5.0f);
							// Only the first image gets an 8 dp top margin, which spaces the group
							// from the views above it.
							if(i == 0)
								para.topMargin = DensityUtil.dip2px(8.0f);
							
							channelContainer.addView(omimageView, para);
						}
					}
					
					// The three blocks are built after the images on the same channelContainer. Types 1,
					// 2 and 3 take recqbanks, recvideos and rec_course in that order.
					MainChannelView bankChannel = new MainChannelView(getActivity(), channelContainer);
					bankChannel.setData(getString(R.string.main_fragment_title_recommend_tiku), 1, result.recqbanks);
					
					MainChannelView videoChannel = new MainChannelView(getActivity(), channelContainer);
					videoChannel.setData(getString(R.string.main_fragment_title_recommend_video), 2, result.recvideos);
					
					MainChannelView courseChannel = new MainChannelView(getActivity(), channelContainer);
					courseChannel.setData(getString(R.string.main_fragment_title_recommend_shiting), 3, result.rec_course);
				}
			}
		});
		}
	}
}
