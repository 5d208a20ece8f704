/*
 * Shows a pull-to-refresh list of exam libraries. The data source is a serializable
 * FragLibList$LibDataListener taken from the launching intent, which start builds. When a category
 * id is given, a header offers type, bank type and year filters, each opening a popup list of
 * titles. Observers for download events and for library URIs are registered in onActivityCreated
 * and removed in onDetach. Every load goes through the listener with a new
 * FragLibList$OnLibListCallback, which calls back into onLoadSucessfully or onLoadFailed.
 */
package com.renmeren.kaoba.afrag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.dratera.lib.data.DataObserver;
import com.dratera.lib.data.DataResolver;
import com.dratera.lib.frag.FragPullAbsList;
import com.dratera.lib.list.BaseListAdapter;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.load.LoadResolver;
import com.dratera.lib.load.ZHLoadManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 题库列表界面
 */
public class FragLibList extends FragPullAbsList implements
        View.OnClickListener {
    private static final String LOG_TAG = "liblist";

    /**
     * Intent extra keys that start writes and onAttach reads back.
     */
    public static final String EXTRA_LISTENER = "lib_data_listener";
    public static final String EXTRA_KEYWORD = "lib_data_keyword";
    public static final String EXTRA_CATEGORY_ID = "lib_data_categoryId";

    FragLibList$LibListAdapter libAdapter;

    private View headerView;

    /**
     * Popup titles. typeTitles comes from each loaded page's classKeyword. The other two lists are
     * built in onActivityCreated, and only when categoryId is positive.
     */
    ArrayList<String> typeTitles;
    ArrayList<String> bankTypeTitles;
    ArrayList<String> yearTitles;

    /**
     * The filter whose popup was opened last: 0 for type, 1 for bank type, 2 for year, and -1 for
     * none.
     */
    int activePopup = -1;
    int categoryId;

    String keyword;
    int bankTypeIndex;
    int year;

    View typeView;
    View bankTypeView;
    View yearView;

    PopupWindow popupWindow;

    FragLibList$LibDataListener dataListener;

    /**
     * Both observers are created at field initialization with the inherited handler, so they exist
     * before onActivityCreated registers them.
     */
    private DataObserver libObserver = new FragLibList$DownloadObserver(this, this.handler);

    private DataObserver resolverObserver = new FragLibList$LibUriObserver(this, this.handler);

    /**
     * adapterToDisplay reads this only when it creates the adapter, so enableContextMenu must be
     * called before that.
     */
    private boolean contextMenuEnabled = false;

    /*
     * (non-Javadoc)
     * 
     * @see com.dratera.lib.frag.FragPullAbsList#loadMore(java.lang.Object)
     */
    @Override
    public void loadMore(Object refreshLabel) {
        // The refresh label must be a String or null. It reaches the listener's loadMore as its
        // cursor argument.
        this.loadMoreForKeyword((String) refreshLabel);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        // Stays -1 for any view other than the three filter views.
        int which = -1;

        switch (v.getId()) {
            case R.id.typeView: {
                Log.i(LOG_TAG, "pop type");
                showPopup(v, typeTitles);
                which = 0;
                break;
            }
            case R.id.bankTypeView: {
                Log.i(LOG_TAG, "pop mkz");
                showPopup(v, bankTypeTitles);
                which = 1;
                break;
            }
            case R.id.yearView: {
                Log.i(LOG_TAG, "pop year");
                showPopup(v, yearTitles);
                which = 2;
                break;
            }
        }

        // showPopup has already replaced any open popup. If the same filter is tapped again while
        // activePopup still matches and a popup is showing, it is dismissed here, so a second tap
        // closes the list.
        if (activePopup == which) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
                activePopup = -1;
            }
        } else {
            activePopup = which;
        }
    }

    private void showPopup(View anchor, final List<String> titles) {
        // 只有一项时不弹出
        if (titles == null || titles.size() <= 1) {
            return;
        }
        // Only one popup exists at a time; the old one is dismissed before the new one is built.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        FrameLayout frame = new FrameLayout(
                getActivity());
        // A full-screen, semi-transparent backdrop holds a white list.
        frame.setBackgroundColor(0x77000000);

        ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.WHITE);

        // The list is 1.5 times the anchor's width; for example, a 200 px anchor gives a 300 px
        // list.
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(anchor.getWidth() * 3 / 2,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // This compares references, so only the year list is aligned to the right.
        if (titles == yearTitles) {
            layout.gravity = Gravity.RIGHT;
        }
        frame.addView(listView, layout);

        popupWindow = new PopupWindow(frame, FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        // PopupWindow relies on a background drawable to dismiss on an outside touch, which
        // setOutsideTouchable turns on below.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(true);
        popupWindow.getContentView().setOnTouchListener(new FragLibList$PopupTouchListener(this));

        listView.setOnKeyListener(new FragLibList$PopupKeyListener(this));
        listView.setAdapter(new FragLibList$TitleAdapter(this, null,
                listView, titles));
        listView.setOnItemClickListener(new FragLibList$FilterItemClickListener(this, anchor));
        popupWindow.setOutsideTouchable(true);
        frame.setOnClickListener(new FragLibList$PopupBackdropClickListener(this));
        popupWindow.setOnDismissListener(new FragLibList$PopupDismissListener(this));
        // Drops the popup just below the anchor, offset by 1 px.
        popupWindow.showAsDropDown(anchor, 0, 1);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dratera.lib.frag.FragPullAbsList#onLoadSucessfully(com.dratera
     * .lib.list.KBPageData)
     */
    @Override
    protected void onLoadSucessfully(KBPageData data) {
        super.onLoadSucessfully(data);

        if (headerView != null) {
            // The page's own classKeyword list is kept and modified. With a category, an
            // all-categories entry is inserted at index 0, shifting the server titles down by one.
            typeTitles = data.classKeyword;
            if (categoryId != 0) {
                typeTitles.add(0, "全部分类");
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens CommonFragActivity hosting this fragment with a back button. The listener goes in as a
     * Serializable extra, next to the keyword and category id, and onAttach reads all three back.
     */
    public static void start(Context context, String title, FragLibList$LibDataListener listener, String keyword, int categoryId) {
        CommonFragActivity.CommonFragParams params = new CommonFragActivity.CommonFragParams();
        params.title = title;
        params.clsFrag = FragLibList.class;
        params.enableBack = true;

        Intent intent = CommonFragActivity.createIntent(context, params);
        intent.putExtra(EXTRA_LISTENER, listener);
        intent.putExtra(EXTRA_KEYWORD, keyword);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        context.startActivity(intent);
    }

    /**
     * onAttach overwrites this when the activity's intent carries a listener extra.
     */
    public void setDataListener(FragLibList$LibDataListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * 为列表项启用长按删除菜单
     */
    public void enableContextMenu() {
        this.contextMenuEnabled = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // categoryId falls back to 0 when the extra is missing. A category listener also gets the
        // keyword and category here, with bank type and year both 0.
        Serializable extra = activity.getIntent().getSerializableExtra(EXTRA_LISTENER);
        categoryId = activity.getIntent().getIntExtra(EXTRA_CATEGORY_ID, 0);
        keyword = activity.getIntent().getStringExtra(EXTRA_KEYWORD);
        if (extra instanceof FragLibList$LibDataListener) {
            this.dataListener = (FragLibList$LibDataListener) extra;
            if (dataListener instanceof FragLibList$CatLibListener) {
                FragLibList$CatLibListener listener = (FragLibList$CatLibListener) dataListener;
                listener.setArgs(categoryId, keyword, 0, 0);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The filter header and its bank-type and year lists exist only for a positive category
        // id.
        if (categoryId > 0) {

            bankTypeTitles = new ArrayList<String>();
            bankTypeTitles.add("全部题库");
            bankTypeTitles.add("机构题库");
            bankTypeTitles.add("真题题库");
            bankTypeTitles.add("模拟题库");
            bankTypeTitles.add("练习题库");
            bankTypeTitles.add("冲刺题库");
            bankTypeTitles.add("其他题库");

            yearTitles = new ArrayList<String>();
            // The year list is the all-years entry, then the current year and the 14 years before
            // it: 16 entries in all.
            int curYear = Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date()));
            yearTitles.add("全部年份");
            for (int i = 0; i < 15; i++) {
                yearTitles.add(curYear - i + "");
            }

            pullProxy.setBackground(R.color.selector_list_padding_trans_to_white);
            headerView = View.inflate(getActivity(), R.layout.header_lib_list, null);
            typeView = headerView.findViewById(R.id.typeView);
            typeView.setOnClickListener(this);
            bankTypeView = headerView.findViewById(R.id.bankTypeView);
            bankTypeView.setOnClickListener(this);
            yearView = headerView.findViewById(R.id.yearView);
            yearView.setOnClickListener(this);

            ((ListView) internalView).addHeaderView(headerView);

        }
        ((ListView) internalView).setDivider(new ColorDrawable(getResources().getColor(
                R.color.layout_login_z_line)));
        ((ListView) internalView).setDividerHeight(getResources().getDimensionPixelOffset(
                R.dimen.global_list_divider_height));

        // One observer receives start, pause, fail, finish and progress events, and onDetach
        // unregisters it.
        ZHLoadManager.getInstance().getDownloadManager()
                .addObserver(libObserver, LoadResolver.EVENT_START);

        ZHLoadManager.getInstance().getDownloadManager()
                .addObserver(libObserver, LoadResolver.EVENT_PAUSE);

        ZHLoadManager.getInstance().getDownloadManager()
                .addObserver(libObserver, LoadResolver.EVENT_FAIL);

        ZHLoadManager.getInstance().getDownloadManager()
                .addObserver(libObserver, LoadResolver.EVENT_FINISH);

        ZHLoadManager.getInstance().getDownloadManager()
                .addObserver(libObserver, LoadResolver.EVENT_PROGRESS);

        // URI type 1 refreshes a library row and type 2 removes it; see FragLibList$LibUriObserver.
        DataResolver.getInstance().registerUriObserver(UriMgr.AUTHORITY,
                UriMgr.getInstance().getUri(1),
                resolverObserver);

        DataResolver.getInstance().registerUriObserver(UriMgr.AUTHORITY,
                UriMgr.getInstance().getUri(2),
                resolverObserver);

    }

    @Override
    public void onDetach() {
        // Pairs with the registrations in onActivityCreated, so download and data events stop
        // reaching a detached fragment.
        ZHLoadManager.getInstance().getDownloadManager().unregisterObserver(libObserver);
        DataResolver.getInstance().unregisterObserver(resolverObserver);
        super.onDetach();
    }

    @Override
    public void loadNormal() {
        // Without a data listener nothing loads. Each load gets a new callback bound to this
        // fragment.
        if (this.dataListener != null) {
            this.dataListener.loadNormal(this.getActivity(),
                    new FragLibList$OnLibListCallback(this));
        }
    }

    public void loadMoreForKeyword(String keyword) {
        if (this.dataListener != null) {
            this.dataListener.loadMore(this.getActivity(), keyword,
                    new FragLibList$OnLibListCallback(this));
        }
    }

    @Override
    protected BaseListAdapter<ExamLib> adapterToDisplay(AbsListView list) {
        // Builds the adapter over internalView and keeps it in libAdapter. The context-menu flag
        // is copied across at this point.
        this.libAdapter = new FragLibList$LibListAdapter(handler, (AbsListView) internalView);
        if (this.contextMenuEnabled) {
            libAdapter.enableContextMenu();
        }
        return this.libAdapter;
    }
}
