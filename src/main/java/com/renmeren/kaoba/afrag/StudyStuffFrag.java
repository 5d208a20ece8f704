/*
 * Pull-to-refresh list of study materials for the user's current exam library, loaded ten items
 * per page through the find API. A refresh sends no cursor, while loading more sends maxId, which
 * StudyStuffFrag$PageCallback updates from each page. The adapter built in adapterToDisplay is
 * kept in a field so that praise callbacks can reach its items. Tapping a row opens its url in
 * ExamRelatedActivity.
 */
package com.renmeren.kaoba.afrag;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.ExamRelatedActivity;
import com.renmeren.kaoba.engine.KBEngineFactory;
import com.renmeren.kaoba.engine.dto.KBStudyStuffInfo;
import com.dratera.lib.frag.FragPullAbsList;
import com.dratera.lib.list.BaseListAdapter;

public class StudyStuffFrag extends FragPullAbsList {

    StudyStuffFrag$KBStudyStuffAdapter adapter;

    /**
     * Cursor taken from the last loaded page. It is null before the first load and is set by
     * StudyStuffFrag$PageCallback.
     */
    String maxId = null;

    @Override
    public void loadMore(Object requestParam) {
        // requestParam must be a String or null, or the cast throws.
        loadNextPage((String) requestParam);
    }

    @Override
    protected void onItemClick(Object item) {
        KBStudyStuffInfo stuff = (KBStudyStuffInfo) item;
        openStuffDetail(stuff);
    }

    private void loadData(final boolean refresh) {
        String cursor = null;
        // A refresh starts from the first page; otherwise the page after maxId is requested.
        if (!refresh) {
            cursor = maxId;
        }

        // The library id comes from PreferenceUtil, so it is -1 when this user has never chosen a
        // library.
        KBEngineFactory.getFindApi().getStudyStuff(this, PreferenceUtil.getInstance().getCurLibId(), 10, null,
                cursor, new StudyStuffFrag$PageCallback(this, refresh));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        pullProxy.setBackground(2131165188);
        pullProxy.onRefreshComplete();
        ((ListView) internalView).setDivider(new ColorDrawable(getResources().getColor(R.color.item_ddd)));
        ((ListView) internalView).setDividerHeight(this.getResources().getDimensionPixelOffset(R.dimen.divider));

    }

    @Override
    public void loadNormal() {
        Log.i("dcc", "frag load normal");
        loadData(true);
    }

    public void loadNextPage(String nextId) {
        Log.i("dcc", "frag load loadMore maxId=" + nextId);
        // The page cursor is read from maxId inside loadData; nextId is used only in the log.
        loadData(false);
    }

    @Override
    protected String cacheKey() {
        return "study_stuff";
    }

    protected void openStuffDetail(KBStudyStuffInfo stuff) {
        Intent intent = new Intent(getActivity(), ExamRelatedActivity.class);
        intent.putExtra("origin_type", 2);
        intent.putExtra("url", stuff.url);
        startActivity(intent);
    }

    @Override
    protected BaseListAdapter<KBStudyStuffInfo> adapterToDisplay(AbsListView targetView) {
        // Built on internalView and stored in adapter before it is returned, because
        // PraiseTaskCallback reads its items through frag.adapter.
        adapter = new StudyStuffFrag$KBStudyStuffAdapter(this, handler, (AbsListView) internalView);
        return adapter;
    }



}
