/*
 * Applies one page of study materials from the API to the fragment. Refresh pages go through the
 * fragment's own load handler, and later pages go to the pull proxy. Failures of either kind go to
 * the fragment's onLoadFailed.
 */
package com.renmeren.kaoba.afrag;

import android.util.Log;

import com.renmeren.kaoba.engine.dto.KBStudyStuffInfo;
import com.dratera.lib.async.Failure;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.pulltorefresh.PullToRefreshAbsListViewProxy;
import com.dratera.lib.task.TaskCallback;

/**
 * Callback for one page request. The refresh flag decides whether the page replaces the list or is
 * appended to it.
 */
class StudyStuffFrag$PageCallback extends TaskCallback {

    /**
     * refresh is fixed per request: true means the page replaces the list, false means it is
     * appended.
     */
    StudyStuffFrag$PageCallback(StudyStuffFrag fragment, boolean refresh) {
        frag = fragment;
        this.refresh = refresh;
    }

    @Override
    public void onSuccess(Object result) {
        // The untyped result must be a KBPageData of study materials; any other type throws
        // ClassCastException.
        onPageLoaded((KBPageData<String, KBStudyStuffInfo>) result);
    }

    @Override
    public void onFailure(Object data) {
        handleFailure((Failure) data);
    }

    public void onPageLoaded(KBPageData<String, KBStudyStuffInfo> data) {
        // Logs only the number of items in the page.
        Log.i("dcc", data.data.size() + "");
        // The cursor is updated on both paths, so the next load-more continues after this page.
        frag.maxId = data.maxId;
        // A refresh replaces the list and stops the pull indicator. Otherwise the page goes to the
        // proxy's load-more completion.
        if (refresh) {
            frag.onLoadSucessfully(data.data);
            frag.pullProxy.onRefreshComplete();
        } else {
            ((PullToRefreshAbsListViewProxy)frag.pullProxy).onLoadMoreFinished(data);
        }
    }

    public void handleFailure(Failure failure) {
        // A failure leaves maxId unchanged, so the next load-more asks for the same page again.
        frag.onLoadFailed(failure);
    }

    final StudyStuffFrag frag;
    final boolean refresh;
}
