/*
 * Lists group feeds as a pull-to-refresh, paged fragment. A data observer is registered with
 * PostFeedMgr for posted and changed events. It refreshes the list when a change carries no data,
 * a feed or a feed list, and it is removed in onDestroy. loadNormal styles the list and loads from
 * an empty cursor, and loadMore passes the paging cursor on. Both go through loadFeeds, which
 * calls the find API for the current library and reports the result to the base class's
 * onLoadSucessfully or onLoadFailed.
 */
package com.renmeren.kaoba.activity.feed;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.afrag.PreferenceUtil;
import com.renmeren.kaoba.datacache.PostFeedMgr;
import com.renmeren.kaoba.dto.group.GroupFeed;
import com.renmeren.kaoba.dto.group.GroupFeedList;
import com.renmeren.kaoba.engine.KBEngineFactory;
import com.dratera.lib.async.ApiCallback;
import com.dratera.lib.async.Failure;
import com.dratera.lib.data.DataObserver;
import com.dratera.lib.frag.FragPullAbsList;
import com.dratera.lib.list.BaseListAdapter;

public class FeedFrag extends FragPullAbsList {


    private final DataObserver dataObserver = new DataObserver(handler) {

        @Override
        public void onChange(Uri uri, Object data) {
            // Changes carrying any other type of data are ignored.
            if (data == null || data instanceof GroupFeed || data instanceof GroupFeedList) {
                pullProxy.refresh();
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is registered only while the fragment is attached to an activity.
        if (getActivity() != null && dataObserver != null && PostFeedMgr.getInstance() != null) {
            PostFeedMgr.getInstance().addObserver(dataObserver, PostFeedMgr.EVENT_POSTED);
            PostFeedMgr.getInstance().addObserver(dataObserver, PostFeedMgr.EVENT_CHANGED);
        }
    }

    @Override
    protected BaseListAdapter<GroupFeed> adapterToDisplay(AbsListView body) {
        return new FeedAdapter(getActivity(), this.handler, body);
    }

    @Override
    public void onDestroy() {
        PostFeedMgr.getInstance().unregisterObserver(dataObserver);
        super.onDestroy();
    }

    @Override
    public void loadNormal() {
        pullProxy.setBackground(R.color.bg_app_common);

        ((ListView) internalView).setDividerHeight(0);
        ((ListView) internalView).setDivider(
                new ColorDrawable(0));
        // An empty cursor requests the first page.
        loadFeeds("");
    }

    @Override
    public void loadMore(Object param) {
        loadFeeds((String) param);
    }

    @Override
    protected void onItemClick(Object item) {
        // Items in FeedAdapter are GroupFeed, so the cast holds; subclasses can override openFeed
        // to change what a click does.
        openFeed((GroupFeed) item);
    }

    protected void openFeed(GroupFeed gf) {
        super.onItemClick(gf);
    }

    public void loadFeeds(String cursor) {
        // The base class's loadMore is called with the cursor before the request is sent.
        super.loadMore(cursor);
        KBEngineFactory.getFindApi().getFeeds(this, PreferenceUtil.getInstance().getCurLibId(), cursor, new ApiCallback<GroupFeedList>() {

            @Override
            public void onSuccess(String taskId, GroupFeedList data) {
                onLoadSucessfully(data);
            }

            @Override
            public void onFailure(Failure f) {
                onLoadFailed(f);
            }
        });
    }
}
