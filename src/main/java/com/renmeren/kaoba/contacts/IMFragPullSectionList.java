/*
 * Base for pull-to-refresh sectioned list fragments that decides, before the parent setup runs,
 * whether the list should refresh at start from how old its cached data is, then styles the
 * expandable list's dividers.
 */
package com.renmeren.kaoba.contacts;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.renmeren.kaoba.R;
import com.dratera.lib.StaticWrapper;
import com.dratera.lib.frag.FragPullSectionList;
import com.dratera.lib.pulltorefresh.ExpandableSectionList;
import com.dratera.lib.pulltorefresh.Groupable;
import com.dratera.lib.util.DensityUtil;

public abstract class IMFragPullSectionList<K, G extends Groupable<C>, C> extends
        FragPullSectionList<K, G, C> {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The list proxy is initialised here so its auto-refresh flag and refresh time can be read
        // and set before super.onActivityCreated runs.
        prepareList();
        if (listProxy.isAutoRefresh()) {
            String cacheKey = cacheKey();
            if (cacheKey == null) {
                listProxy.setRefreshTime(0);
            } else {
                long lastUpdate = StaticWrapper.cache.getLastLoadTime(cacheKey);
                // A refresh time of 0 is set when there is no cache key or no recorded load; -1 is
                // set when data loaded no more than a day ago, e.g. 3600 seconds old, since only
                // more than 86400 seconds counts as stale.
                if (lastUpdate == -1L) {
                    listProxy.setRefreshTime(0);
                } else if ((System.currentTimeMillis() - lastUpdate) / 1000 > 86400L) {
                    // 缓存超过一天则刷新
                    pullProxy.setRefreshTime(0);
                } else {
                    pullProxy.setRefreshTime(-1);
                }
            }
        } else {
            listProxy.setRefreshTime(-1);
        }

        super.onActivityCreated(savedInstanceState);

        prepareList();
        setupDividers();
    }

    protected void prepareList() {
        listProxy.initList();
    }

    protected void setupDividers() {
        ((ExpandableSectionList) internalView).setChildDivider(getResources().getDrawable(
                R.drawable.group_item_separator_normal));
        ((ExpandableSectionList) internalView).setDivider(new ColorDrawable(Color.LTGRAY));
        ((ExpandableSectionList) internalView).setDividerHeight(DensityUtil.dip2px(1.5f));
    }

    @Override
    public void loadNormal() {
        // 此处不加载
    }
}
