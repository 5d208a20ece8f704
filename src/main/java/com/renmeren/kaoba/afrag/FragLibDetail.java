/*
 * Shows one question library's details and drives its download from a single action button. start
 * puts the ExamLib into the intent for KBLibDetailActivity, and onAttach reads it back, finishing
 * the activity when the extra is missing, of the wrong type or has a non-positive lib_id.
 * onCreateView builds the detail view, binds the library and registers a download observer that
 * onDestroyView removes; a pull refresh calls getLibInfo to fetch fresh data. bindLib works out a
 * load status and stores it as the action button's tag, and onClick switches on that tag to start,
 * pause, resume or open the library, asking for payment first when need_pay is 1. Results of
 * forwarding and payment come back through onActivityResult.
 */
package com.renmeren.kaoba.afrag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.bank.KBLibDetailActivity;
import com.renmeren.kaoba.activities.main.AgencyDetailActivity;
import com.renmeren.kaoba.activities.main.HomeTabActivity;
import com.renmeren.kaoba.afrag.file.KBDownMgr;
import com.renmeren.kaoba.app.KBApplication;
import com.renmeren.kaoba.datacache.CategoryDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamCategory;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.engine.KBEngineFactory;
import com.renmeren.kaoba.message.chat.SelectForwardDestFragActivity;
import com.renmeren.kaoba.message.chat.util.IMUIUtils;
import com.dratera.improtocol.proto.ZHMessageForwardNewsProto;
import com.dratera.lib.bitmap.ImageWorkFactory;
import com.dratera.lib.data.DataObserver;
import com.dratera.lib.data.DataResolver;
import com.dratera.lib.frag.FragPullScrollView;
import com.dratera.lib.load.HttpDownloadInfo;
import com.dratera.lib.load.Load;
import com.dratera.lib.load.LoadResolver;
import com.dratera.lib.load.ZHLoadManager;
import com.dratera.lib.util.DensityUtil;
import com.dratera.lib.util.StringUtil;

import java.io.Serializable;

public class FragLibDetail extends FragPullScrollView implements View.OnClickListener {

    /**
     * Key shared by start, which writes the library, and onAttach, which reads it.
     */
    private static final String EXTRA_LIB = "ink_lib";

    private static final String TAG_LIB_DETAIL = "lib_detail";
    /**
     * Request code of PayActivity, started by FragLibDetail$PayConfirmListener.
     */
    static final int REQUEST_PAY = 1001;

    private View contentView;
    /**
     * Its tag always holds an Integer Load status set by bindLib; onClick unboxes it, so the tag
     * must be set before the button can be clicked.
     */
    TextView actionButton;
    private TextView forwardButton;

    private TextView nameView;
    private TextView dateView;
    private TextView regionView;
    private TextView sizeView;
    private TextView descView;
    private TextView categoryView;
    private TextView downloadCountView;
    private View downloadedContainer;
    private TextView feeView;
    private TextView publisherView;

    private LinearLayout downloadedUsersLayout;

    /**
     * Set in onAttach from the intent and updated in place by bindLib (loadInfo), by
     * onActivityResult (need_pay) and by the refresh callback.
     */
    ExamLib lib;

    /**
     * Built with the superclass handler when the field is initialised, then registered once per
     * event type in onCreateView.
     */
    private DataObserver loadObserver = new FragLibDetail$DownloadObserver(this, handler);

    @Override
    public void loadMore(Object param) {
	onLoadMore((String) param);
    }

    public void onLoadMore(String maxId) {
    }

    public static void start(Context context, ExamLib lib) {
	Intent intent = new Intent(context, KBLibDetailActivity.class);
	intent.putExtra(EXTRA_LIB, lib);
	context.startActivity(intent);
    }

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);

	// Stays false only for an ExamLib extra with lib_id above 0; for example, an id of 0 or a
	// missing extra ends the screen.
	boolean invalidParam = false;

	Serializable extra = activity.getIntent().getSerializableExtra(EXTRA_LIB);

	if (extra instanceof ExamLib) {
	    lib = (ExamLib) extra;

	    if (lib.lib_id <= 0) {
		invalidParam = true;
	    }
	} else {
	    invalidParam = true;
	}

	if (invalidParam) {
	    getActivity().finish();
	    return;
	}

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	// The superclass creates internalView and the bottom bar, so both buttons are looked up in v
	// rather than in contentView.
	View v = super.onCreateView(inflater, container, savedInstanceState);
	actionButton = (TextView) v.findViewById(R.id.actionButton);
	forwardButton = (TextView) v.findViewById(R.id.forwardButton);
	actionButton.setOnClickListener(this);
	forwardButton.setOnClickListener(this);

	contentView = inflater.inflate(R.layout.frag_lib_detail, null);

	// 名称
	nameView = (TextView) contentView.findViewById(R.id.name);
	// 更新日期
	dateView = (TextView) contentView.findViewById(R.id.date);
	// 地区
	regionView = (TextView) contentView.findViewById(R.id.region);
	// 大小
	sizeView = (TextView) contentView.findViewById(R.id.size);
	// 介绍
	descView = (TextView) contentView.findViewById(R.id.description);
	// 分类
	categoryView = (TextView) contentView.findViewById(R.id.category);
	// 下载人数的容器
	downloadedContainer = contentView.findViewById(R.id.downloadedUsersLayout);
	// 下载量
	downloadCountView = (TextView) contentView.findViewById(R.id.downloadCount);
	// 费用
	feeView = (TextView) contentView.findViewById(R.id.fee);
	// 发布者
	publisherView = (TextView) contentView.findViewById(R.id.publisher);

	downloadedUsersLayout = (LinearLayout) contentView.findViewById(R.id.users);

	downloadedContainer.setOnClickListener(this);

	// MATCH_PARENT in both directions makes the detail content fill the scroll view it is added
	// to.
	ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	contentView.setLayoutParams(lp);

	((ScrollView) internalView).addView(contentView);
	// Binding has to wait until every view above is found and lib has been set by onAttach.
	bindLib(lib);

	// FragLibDetail$DownloadObserver acts on all of these but EVENT_PROGRESS.
	ZHLoadManager.getInstance().getDownloadManager().addObserver(loadObserver, LoadResolver.EVENT_START);
	ZHLoadManager.getInstance().getDownloadManager().addObserver(loadObserver, LoadResolver.EVENT_PAUSE);
	ZHLoadManager.getInstance().getDownloadManager().addObserver(loadObserver, LoadResolver.EVENT_FAIL);
	ZHLoadManager.getInstance().getDownloadManager().addObserver(loadObserver, LoadResolver.EVENT_FINISH);
	ZHLoadManager.getInstance().getDownloadManager().addObserver(loadObserver, LoadResolver.EVENT_PROGRESS);

	return v;
    }

    public ExamLib getLib() {
	return lib;
    }

    @Override
    public void onDestroyView() {
	// unregister observer
	ZHLoadManager.getInstance().getDownloadManager().unregisterObserver(loadObserver);
	// The observer is removed before the view is torn down, so download events stop reaching views
	// that no longer exist.
	super.onDestroyView();
    }

    @Override
    protected int layoutResource() {
	return R.layout.layout_frag_scrollview2;
    }

    @Override
    public void loadNormal() {
	// Fetches fresh library data; FragLibDetail$LibInfoCallback rebinds it and ends the refresh.
	KBEngineFactory.getExamApi().getLibInfo(getActivity(), lib.lib_id, new FragLibDetail$LibInfoCallback(this));

    }

    /**
     * 设置库信息
     * 
     * @param lib
     */
    void bindLib(ExamLib lib) {

	nameView.setText(lib.name);

	// A category that is not found leaves categoryView with its text from the layout or from an
	// earlier bind.
	ExamCategory category = CategoryDbHelper.getInstance().getCategoryDao().findById(lib.sec_category_id);
	if (category != null) {
	    categoryView.setText(category.title);
	}

	try {
	    // publish_time is a string of seconds and is multiplied by 1000 to get milliseconds; a
	    // null or non-numeric value throws NumberFormatException, and the raw string is shown
	    // instead.
	    CharSequence s = StringUtil.formatDate(Long.parseLong(lib.publish_time) * 1000);
	    dateView.setText(s);
	} catch (Exception e) {
	    dateView.setText(lib.publish_time);
	}

	if (lib.region != null) {
	    regionView.setText(lib.region.toString());
	}

	sizeView.setText(StringUtil.formatSize(lib.size));
	descView.setText(lib.desc);

	int status = Load.STATUS_WAITING;
	String text = null;

	// Order of checks: a local directory means finished; otherwise a token of 0 or less means
	// never started; otherwise the status comes from the download manager.
	if (!StringUtil.isNullOrEmpty(this.lib.localDir)) {// 已下载
	    text = "进入题库";
	    status = Load.STATUS_FINISHED;
	} else if (this.lib.loadToken <= 0) {// 未下载，例如新添加的不在本地但token==0的
	    text = "下载题库";
	    status = Load.STATUS_WAITING;
	} else {

	    if (this.lib.loadInfo == null) {
		// The looked-up info is cached on lib, so later binds (for example after a refresh) skip
		// the manager lookup.
		this.lib.loadInfo = (HttpDownloadInfo) ZHLoadManager.getInstance().getDownloadManager().getLoadInfo(this.lib.loadToken);
	    }
	    // A token that the manager has no info for is treated as not downloaded; status keeps its
	    // WAITING value.
	    if (this.lib.loadInfo == null) {
		text = "下载题库";
	    } else {
		status = this.lib.loadInfo.status;
		// A status outside these five cases leaves text null, which shows as an empty label while
		// the tag still carries the status.
		switch (this.lib.loadInfo.status) {
		case Load.STATUS_WAITING:
		case Load.STATUS_FAILED:
		    text = "下载题库";
		    break;
		case Load.STATUS_LOADING:
		    text = "暂停下载";
		    break;
		case Load.STATUS_PAUSED:
		    text = "继续下载";
		    break;
		case Load.STATUS_FINISHED:
		    text = "进入题库";
		    break;

		}
	    }
	}

	// The tag links display and behaviour: for a paused download the tag is STATUS_PAUSED and the
	// label reads 继续下载, so a click resumes it.
	actionButton.setTag(status);
	actionButton.setText(text);

	// A fee of 0 shows the free label; any other value shows the number followed by 金币, for
	// example 50 becomes 50金币.
	if (this.lib.pay_fee == 0) {
	    feeView.setText("免费");
	} else {
	    feeView.setText(String.valueOf(this.lib.pay_fee) + "金币");
	}

	if (this.lib.public_info != null) {
	    publisherView.setText(this.lib.public_info.name);
	    // The click listener is only attached for a non-zero publisher user_id, so onClick's
	    // publisher case can rely on public_info being present.
	    if (this.lib.public_info.user_id != 0) {
		publisherView.setOnClickListener(this);
		publisherView.setTextColor(getResources().getColor(R.color.font_blue));
	    } else {
		publisherView.setTextColor(getResources().getColor(R.color.font_gray_light));
	    }
	}

	showDownloadedUsers();

    }

    /**
     * Shows up to five downloader avatars when the download count is positive and hides the whole
     * block otherwise; the count text is shown even when downloaded_users is null.
     */
    private void showDownloadedUsers() {
	// 下载的用户列表
	if (lib.downloaded_detail_count > 0) {
	    downloadedContainer.setVisibility(View.VISIBLE);
	    downloadCountView.setText(String.format("已有%d人下载", lib.downloaded_detail_count));

	    // Old avatars are cleared first, so rebinding after a refresh does not add a second row of
	    // images.
	    downloadedUsersLayout.removeAllViews();

	    int size = DensityUtil.dip2px(42);
	    int imgMargin = DensityUtil.dip2px(8);

	    // Every avatar shares one layout: a 42dp square with 8dp top and right margins, converted
	    // to pixels.
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
	    lp.setMargins(0, imgMargin, imgMargin, 0);

	    if (lib.downloaded_users == null) {
		return;
	    }

	    // The loop stops at whichever comes first, the array length or five; 8 users give 5 images
	    // and 3 users give 3.
	    for (int i = 0; i < lib.downloaded_users.length && i < 5; i++) {
		ImageView image = new ImageView(KBApplication.appContext);

		ImageWorkFactory.getImageWorker().loadImage(lib.downloaded_users[i].avatar_url, image, R.drawable.default_icon);

		downloadedUsersLayout.addView(image, lp);
	    }
	} else {
	    downloadedContainer.setVisibility(View.GONE);
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.actionButton: {
	    // Payment comes before any status: while need_pay is 1, every click only shows the payment
	    // prompt.
	    if (lib.need_pay == 1) {// 支付

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("题库下载需要支付");
		builder.setNegativeButton("我在想想吧！", new FragLibDetail$PayCancelListener(this));
		builder.setPositiveButton("去购买", new FragLibDetail$PayConfirmListener(this));
		builder.create().show();

		return;
	    }

	    // The status was stored by bindLib, so the click follows whatever the button currently
	    // shows.
	    int status = (Integer) v.getTag();
	    switch (status) {
	    case Load.STATUS_WAITING:
	    case Load.STATUS_FAILED:
		// Both waiting and failed start a fresh download through KBDownMgr.
		KBDownMgr.startDownload(getActivity(), lib);
		break;
	    case Load.STATUS_LOADING:
		// Pause and resume address the download by lib.loadToken, which bindLib checked to be
		// positive before reading a status from the manager.
		ZHLoadManager.getInstance().getDownloadManager().pause(lib.loadToken);
		break;
	    case Load.STATUS_PAUSED:
		ZHLoadManager.getInstance().getDownloadManager().resume(v.getContext(), lib.loadToken);
		break;
	    case Load.STATUS_FINISHED:
		// The library is saved as the current one before the home tab opens, so the home screen
		// picks it up.
		PreferenceUtil.getInstance().saveCurLib(lib);
		HomeTabActivity.lunch(getActivity());
		break;
	    }
	}
	    break;
	case R.id.forwardButton:
	    Intent intent = new Intent(getActivity(), SelectForwardDestFragActivity.class);
	    // 301 is the request code for choosing a forward destination; onActivityResult matches on
	    // the same number.
	    startActivityForResult(intent, 301);
	    break;
	case R.id.downloadedUsersLayout:
	    FragQbandUser.launch(getActivity(), lib.name, lib.lib_id);
	    break;
	case R.id.publisher:
	    Intent publisherIntent = new Intent(getActivity(), AgencyDetailActivity.class);
	    publisherIntent.putExtra("id", lib.public_info.user_id);
	    startActivity(publisherIntent);
	    break;
	default:
	    break;
	}

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);

	if (resultCode == Activity.RESULT_OK) {
	    if (requestCode == 301) {
		// A missing extra gives -1, and only positive destination ids cause the library to be
		// forwarded.
		long dest = data.getLongExtra("selected_dest_id", -1);
		if (dest > 0) {
		    ZHMessageForwardNewsProto.ZHMessageForwardNews news = IMUIUtils.createForwardNews(getLib());
		    IMUIUtils.forwardNews(getActivity(), dest, news);
		}
	    } else if (requestCode == REQUEST_PAY) {// 支付后修改当前工具的无需支付
		if (resultCode == Activity.RESULT_OK) {
		    // Clearing need_pay means later clicks skip the payment prompt and follow the status
		    // switch; the download then starts straight away without another click.
		    lib.need_pay = 0;
		    KBDownMgr.startDownload(getActivity(), lib);
		}
	    }
	}

    }
}
